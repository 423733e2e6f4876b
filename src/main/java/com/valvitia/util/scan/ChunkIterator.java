/*
 * Walks a NativeHandle by position, handing each element out as a String through nextString or
 * next. The cursor only moves forward and is never reset, so one instance serves a single pass.
 */
package com.valvitia.util.scan;

import com.valvitia.util.NativeHandle;

import java.util.Iterator;

class ChunkIterator implements Iterator
{
	private int i;
	final NativeHandle chunks;
	final FileSizeUtils.ForwardingSizeSink owner;
	
	ChunkIterator(FileSizeUtils.ForwardingSizeSink owner, NativeHandle chunks)
	{
		this.owner = owner;
		this.chunks = chunks;
		i=0;
	}

	public String nextString()
	{
		// Post-increment reads position i and then advances, so the first call reads position 0.
		return chunks.a(i++);
	}

	public boolean hasNext()
	{
		return i < chunks.a();
	}

	public Object next()
	{
		return nextString();
	}
	
	public void remove()
	{
		throw new UnsupportedOperationException();
	}
}
