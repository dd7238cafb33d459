/*
 * Editable container with no members of its own; all its behavior comes from ContainerEditable.
 */
package com.alsator.p628.valueObjects;

@SuppressWarnings("javadoc")
public class ContainerDiary extends ContainerEditable
{
    
}
