/*
 * Creates the view for a dialog by loading the class named after the dialog's runtime type plus
 * "Template" from the package of DialogBaseTemplate. The generic DialogBaseTemplate is used when
 * no such class exists.
 */
package com.alsator.p628.view.selectors;

import android.content.Context;

import com.alsator.p628.valueObjects.DialogBase;
import com.alsator.p628.view.templates.DialogBaseTemplate;

import java.lang.reflect.Constructor;

public class DialogTemplateSelector {

    public static DialogBaseTemplate selectTemplateForDialog(DialogBase dialog, Context context) {
        String templateName = dialog.getClass().getSimpleName() + "Template";
        DialogBaseTemplate template;
        try {
            String className = DialogBaseTemplate.class.getName().replace("DialogBaseTemplate", "") + templateName;
            Class<?> theClass = Class.forName(className);
            // The template must declare a (DialogBase, Context) constructor. If it does not, that
            // failure, like any failure other than a missing class, surfaces as a
            // RuntimeException.
            Constructor<?> constructor = theClass.getDeclaredConstructor(DialogBase.class, Context.class);
            // Calls the (dialog, context) constructor.
            template = (DialogBaseTemplate) constructor.newInstance(dialog, context);
        }
        catch(ClassNotFoundException e) {
            template = new DialogBaseTemplate(dialog, context);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return template;
    }
}
