package com.melsatec.radio;

import java.util.NoSuchElementException;

/**
 * Fixed-capacity char ring buffer; the capacity is a power of two, so indexes wrap with a mask
 * instead of modulo.
 */
public final class CharRingBuffer
{

    final char buffer[];
    int head;
    int mask;
    int size;

    public CharRingBuffer(int i)
    {
        // Rounds the request up to a power of two with a minimum of 4: 5 gives 8, 16 stays 16, and
        // 0 gives 4.
        int j = 4;
        if (i >= 4)
        {
            int k = i - 1;
            int l = k | k >>> 1;
            int i1 = l | l >>> 2;
            int j1 = i1 | i1 >>> 4;
            int k1 = j1 | j1 >>> 8;
            j = (k1 | k1 >>> 16) + 1;
        }
        buffer = new char[j];
        mask = -1 + buffer.length;
    }

    public final int remaining()
    {
        return buffer.length - size;
    }

    public final void addFirst(char c)
    {
        // When full, adding at the front overwrites the last element and size stays at capacity.
        head = mask & (head - 1);
        buffer[head] = c;
        if (size != buffer.length)
            size = 1 + size;
    }

    public final boolean startsWith(CharSequence charsequence)
    {
        if (size >= charsequence.length())
        {
            int i = charsequence.length();
            int j = head;
            // Compares the text with the newest chars, those at the addLast end, not the ones at
            // head.
            int k = j + (size - charsequence.length());
            for (int l = 0; l < i; l++)
                if (buffer[mask & (k + l)] != charsequence.charAt(l))
                    return false;

            return true;
        } else
        {
            return false;
        }
    }

    public final boolean startsWith(char ac[])
    {
        if (size >= ac.length)
        {
            int i = ac.length;
            int j = head;
            int k = j + (size - ac.length);
            for (int l = 0; l < i; l++)
                if (buffer[mask & (k + l)] != ac[l])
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
            head = 1 + head & mask;
            size = -1 + size;
            return c;
        }
    }

    public final boolean addLast(char c)
    {
        // When full, the oldest char is overwritten and head advances, so the buffer keeps the
        // newest chars; always returns true.
        buffer[mask & (head + size)] = c;
        if (size == buffer.length)
            head = 1 + head & mask;
        else
            size = 1 + size;
        return true;
    }

    public final char peekFirst()
    {
        // An empty buffer returns '\0' rather than throwing, unlike removeFirst.
        if (size == 0)
            return '\0';
        else
            return buffer[head];
    }

    public final char peekLast()
    {
        if (size == 0)
            return '\0';
        else
            return buffer[mask & (head + size - 1)];
    }

    @Override
    public final String toString()
    {
        char ac[] = new char[size];
        if (size > 0)
        {
            // j is one past the last char; when the contents wrap past the array end they are
            // copied in two parts.
            int j = mask & (head + size);
            if (head < j)
                System.arraycopy(buffer, head, ac, 0, size);
            else if (head == 0)
            {
                System.arraycopy(buffer, 0, ac, 0, size);
            } else if (head >= j)
            {
                int k = buffer.length - head;
                System.arraycopy(buffer, head, ac, 0, k);
                System.arraycopy(buffer, 0, ac, k, j);
            }
        }
        return new String(ac);
    }
}
