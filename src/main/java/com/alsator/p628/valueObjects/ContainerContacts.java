/*
 * Folder of contacts with no members of its own; all its behavior comes from ContainerFolder.
 */
package com.alsator.p628.valueObjects;

@SuppressWarnings("javadoc")
public class ContainerContacts extends ContainerFolder
{
    
}
