/*
 * Fixed-size double-ended char queue kept in an array whose length is a power of two. Indexes wrap
 * with a bitmask instead of a modulo. head is the index of the first char, and size is how many
 * are stored. When the buffer is full, adding at either end overwrites a char rather than growing.
 * Both startsWith overloads compare against the newest chars at the tail.
 */
package com.melsatec.radio;

import java.util.NoSuchElementException;

public final class CharRingBuffer
{

    final char[] buffer;
    int head;
    int mask;
    int size;

    public CharRingBuffer(int capacity)
    {
        // The capacity is rounded up to the next power of two, with a minimum of 4. For example, 5
        // becomes bits 4, then 6, then 7, giving a length of 8. A capacity of 8 stays 8.
        int length = 4;
        if (capacity >= 4)
        {
            int bits = capacity - 1;
            bits |= bits >>> 1;
            bits |= bits >>> 2;
            bits |= bits >>> 4;
            bits |= bits >>> 8;
            length = (bits | bits >>> 16) + 1;
        }
        buffer = new char[length];
        // Because the length is a power of two, mask is all low bits set, so index & mask wraps
        // any int, including head - 1 = -1, into range.
        mask = buffer.length - 1;
    }

    public final int remaining()
    {
        return buffer.length - size;
    }

    public final void addFirst(char c)
    {
        // When the buffer is full, head moves back onto the last char and overwrites it, and size
        // stays at capacity.
        head = mask & (head - 1);
        buffer[head] = c;
        if (size != buffer.length)
            size = size + 1;
    }

    public final boolean startsWith(CharSequence text)
    {
        if (size >= text.length())
        {
            // start is the index of the first of the last text.length() chars. For example, with
            // head 2, size 5 and text length 3, it compares indexes 4, 5 and 6, each masked.
            int start = head + (size - text.length());
            for (int n = 0; n < text.length(); n++)
                if (buffer[mask & (start + n)] != text.charAt(n))
                    return false;

            return true;
        } else
        {
            return false;
        }
    }

    public final boolean startsWith(char[] chars)
    {
        if (size >= chars.length)
        {
            // This does the same tail comparison as the CharSequence overload, but for a char
            // array.
            int start = head + (size - chars.length);
            for (int n = 0; n < chars.length; n++)
                if (buffer[mask & (start + n)] != chars[n])
                    return false;

            return true;
        } else
        {
            return false;
        }
    }

    public final char removeFirst()
    {
        if (size == 0)
        {
            throw new NoSuchElementException();
        } else
        {
            char c = buffer[head];
            // Advancing head by one with the mask drops the first char without moving any data.
            head = (head + 1) & mask;
            size = size - 1;
            return c;
        }
    }

    public final boolean addLast(char c)
    {
        // When the buffer is full, head + size masks to head, so the oldest char is overwritten.
        // head then advances so the new char becomes the last one.
        buffer[mask & (head + size)] = c;
        if (size == buffer.length)
            head = (head + 1) & mask;
        else
            size = size + 1;
        return true;
    }

    public final char peekFirst()
    {
        // An empty buffer returns '\0' instead of throwing, so a stored '\0' cannot be told apart
        // from empty.
        if (size == 0)
            return '\0';
        else
            return buffer[head];
    }

    public final char peekLast()
    {
        // head + size - 1 masked is the index of the newest char.
        if (size == 0)
            return '\0';
        else
            return buffer[mask & (head + size - 1)];
    }

    @Override
    public final String toString()
    {
        char[] chars = new char[size];
        if (size > 0)
        {
            // end is one past the last char; when the contents wrap past the array end they are
            // copied in two parts.
            int end = mask & (head + size);
            // When head is below end, the chars lie in one contiguous run.
            if (head < end)
                System.arraycopy(buffer, head, chars, 0, size);
            else if (head == 0)
            {
                // This branch is reached when the buffer is full with head at 0, so end masks to 0
                // and the whole array is in order.
                System.arraycopy(buffer, 0, chars, 0, size);
            } else if (head >= end)
            {
                // For a wrapped buffer, such as length 8, head 6 and size 4, end is 2. Indexes 6
                // and 7 are copied first, then indexes 0 and 1.
                int firstPart = buffer.length - head;
                System.arraycopy(buffer, head, chars, 0, firstPart);
                System.arraycopy(buffer, 0, chars, firstPart, end);
            }
        }
        return new String(chars);
    }
}
