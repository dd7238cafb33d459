/*
 * Extends Stack so that registered listeners hear about changes made through push, pop, popTo and
 * clear. Each of these changes the stack first and then notifies listeners. peek and pop return
 * null on an empty stack instead of throwing, and push refuses an element that is already present.
 * Notification walks a copy of the listener list and skips any listener removed meanwhile, so a
 * callback may add or remove listeners without breaking the loop.
 */
package com.alsator.p628.valueObjects;

import java.util.ArrayList;
import java.util.Stack;

public class ObservableStack<E> extends Stack<E>
{
	private static final long serialVersionUID = 1L;

	public interface IObservableStackListener<E>
	{
		void stackDidPushObject(ObservableStack<E> sender, E object);
		void stackDidPopObject(ObservableStack<E> sender, E object);
		void stackDidPopToObject(ObservableStack<E> sender, E object, ArrayList<E> removedContainers);
		void stackDidClear(ObservableStack<E> sender);
	}

	/**
	 * Kept free of duplicates by addListener. Listeners are notified in the order they registered.
	 */
	private ArrayList<IObservableStackListener<E>> _listeners = new ArrayList<IObservableStackListener<E>>();

	@Override
	public E peek()
	{
		// Stays null when the stack is empty, where Stack.peek would throw EmptyStackException.
		E result = null;

		if (this.size() != 0)
			result = super.peek();

		return result;
	}

	@Override
	public E push(E object)
	{
		E result = object;

		// contains uses equals, so pushing an equal element again returns null, leaves the size
		// unchanged and notifies no one. Example: after push(a), a second push(a) returns null.
		if (this.contains(object))
			result = null;
		else
		{
			super.push(object);

			// Iterating a copy lets a callback change _listeners. The contains check skips a
			// listener that an earlier callback in the same round removed.
			for (final IObservableStackListener<E> listener : new ArrayList<IObservableStackListener<E>>(_listeners))
			{
				if (_listeners.contains(listener))
					listener.stackDidPushObject(this, result);
			}
		}

		return result;
	}

	@Override
	public E pop()
	{
		E result = null;

		if (this.size() != 0)
		{
			result = super.pop();

			for (final IObservableStackListener<E> listener : new ArrayList<IObservableStackListener<E>>(_listeners))
			{
				if (_listeners.contains(listener))
					listener.stackDidPopObject(this, result);
			}
		}

		return result;
	}

	/**
	 * Removes everything above the given element, leaving it on top, with one stackDidPopToObject
	 * call and no per-item pop calls. Example: for [a, b, c] with c on top, popTo(a) leaves [a]
	 * and reports [c, b], top first. If the element is already on top the list is empty, but
	 * listeners still hear about it; if it is absent, nothing happens.
	 */
	public void popTo(E object)
	{
		if (this.contains(object))
		{
			final ArrayList<E> removedObjects = new ArrayList<E>();

			while (!object.equals(this.peek()))
			{
				removedObjects.add(this.peek());
				super.pop();
			}

			for (final IObservableStackListener<E> listener : new ArrayList<IObservableStackListener<E>>(_listeners))
			{
				if (_listeners.contains(listener))
					listener.stackDidPopToObject(this, object, removedObjects);
			}
		}
	}

	@Override
	public void clear()
	{
		// Clearing an empty stack notifies no one.
		if (this.size() != 0)
		{
			super.clear();

			for (final IObservableStackListener<E> listener : new ArrayList<IObservableStackListener<E>>(_listeners))
			{
				if (_listeners.contains(listener))
					listener.stackDidClear(this);
			}
		}
	}

	public void addListener(IObservableStackListener<E> listener)
	{
		if (!_listeners.contains(listener))
			_listeners.add(listener);
	}

	public void removeListener(IObservableStackListener<E> listener)
	{
		if (_listeners.contains(listener))
			_listeners.remove(listener);
	}
}
