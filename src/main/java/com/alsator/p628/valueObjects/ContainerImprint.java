/*
 * Adds nothing to ContainerBase; all state and behaviour come from it.
 */
package com.alsator.p628.valueObjects;

public class ContainerImprint extends ContainerBase {
}
