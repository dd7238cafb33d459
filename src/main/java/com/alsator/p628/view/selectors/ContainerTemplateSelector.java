/*
 * Builds the detail view for a container by reflectively creating the class named after the
 * container's runtime type plus "Template" in the templates package. When no such class exists, it
 * falls back to the folder template or the base template.
 */
package com.alsator.p628.view.selectors;

import android.content.Context;

import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ContainerFolder;
import com.alsator.p628.view.templates.ContainerBaseTemplate;
import com.alsator.p628.view.templates.ContainerFolderTemplate;

import java.lang.reflect.Constructor;

public class ContainerTemplateSelector {

    public static ContainerBaseTemplate selectTemplateForContainer(ContainerBase container, Context context) {
        String templateName = container.getClass().getSimpleName() + "Template";
        ContainerBaseTemplate template;
        try {
            // Stripping the base class name leaves the package name with its trailing dot, so
            // ContainerFolder resolves to com.alsator.p628.view.templates.ContainerFolderTemplate.
            String className = ContainerBaseTemplate.class.getName().replace("ContainerBaseTemplate", "") + templateName;
            Class<?> theClass = Class.forName(className);
            Constructor<?> constructor = theClass.getDeclaredConstructor(ContainerBase.class, Context.class);
            // Calls the (container, context) constructor.
            template = (ContainerBaseTemplate) constructor.newInstance(container, context);
        }
        catch (ClassNotFoundException e) {
            // Reached only when the class is missing, so a subclass of ContainerFolder with no
            // template of its own reuses the folder template. Any other reflection failure goes to
            // the next catch and is rethrown.
            if(container instanceof ContainerFolder)
                template = new ContainerFolderTemplate(container, context);
            else
            template = new ContainerBaseTemplate(container, context);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }

        return template;
    }
}
