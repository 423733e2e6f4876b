/*
 * Walks a String array front to back, returning each element through nextString or next; remove is
 * unsupported.
 */
package com.valvitia.util.scan;

import java.util.Iterator;

class StringArrayIterator implements Iterator
{
	private int i;
	final String[] items;
	final FileSizeUtils.ForwardingVisitor owner;
	
	StringArrayIterator(FileSizeUtils.ForwardingVisitor owner, String[] items)
	{
		this.owner = owner;
		this.items = items;
		i=0;
	}

	public String nextString()
	{
		// Reading past the end throws ArrayIndexOutOfBoundsException, so hasNext must be checked
		// first.
		return items[i++];
	}

	public boolean hasNext()
	{
		return i < items.length;
	}

	public Object next()
	{
		return nextString();
	}

	public void remove() {

        throw new UnsupportedOperationException();
    }
}
