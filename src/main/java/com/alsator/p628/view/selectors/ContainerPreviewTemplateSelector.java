/*
 * Picks the preview view for a container. Event containers always get the event template. Other
 * types get a template class found by naming convention through reflection, and a type with no
 * matching class falls back to the default template, so the result is never null.
 */
package com.alsator.p628.view.selectors;

import android.content.Context;

import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ContainerEvent;
import com.alsator.p628.view.templates.ContainerPreviewBaseTemplate;
import com.alsator.p628.view.templates.ContainerPreviewDefaultTemplate;
import com.alsator.p628.view.templates.ContainerPreviewEventTemplate;

import java.lang.reflect.Constructor;

public class ContainerPreviewTemplateSelector {

    public static ContainerPreviewBaseTemplate selectTemplateForContainer(ContainerBase container, Context context) {
        ContainerPreviewBaseTemplate template = null;
        if(container instanceof ContainerEvent) {
            template = new ContainerPreviewEventTemplate(container, context);
        }
        else {
            // Every "Container" in the simple name is removed, so ContainerFolder becomes "Folder"
            // and the class looked up is ContainerPreviewFolderTemplate in the package of
            // ContainerPreviewBaseTemplate.
            String templateName = container.getClass().getSimpleName().replace("Container", "");
            templateName = String.format("ContainerPreview%sTemplate", templateName);
            String className = ContainerPreviewBaseTemplate.class.getName().replace("ContainerPreviewBaseTemplate", templateName);
            try {
                Class<?> theClass = Class.forName(className);
                // The template class must declare an accessible constructor taking exactly
                // (ContainerBase, Context). A missing constructor or any reflection failure other
                // than a missing class is rethrown wrapped in a RuntimeException.
                Constructor<?> constructor = theClass.getDeclaredConstructor(ContainerBase.class, Context.class);
                // Calls the (container, context) constructor.
                template = (ContainerPreviewBaseTemplate) constructor.newInstance(container, context);
            } catch(ClassNotFoundException e) {
                // Do nothing, template is null
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        if(template == null) {
            template = new ContainerPreviewDefaultTemplate(container, context);
        }

        return template;
    }
}
