package com.telvovex.sdk;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * One message exchanged with the lock over GATT, cut into frames that fit a characteristic write or
 * notification. Each frame starts with a header byte: the low 7 bits count the frames of the
 * message from 0, bit 7 marks its last frame. The rest of the frame is message data.
 */
final class TelvovexGattExchangeFrame implements IGattExchangeFrame
{
    /** ATT payload of the default MTU (23 - 3) */
    static final int FRAME_SIZE = 20;

    private static final int LAST_FRAME = 0x80;
    private static final int SEQUENCE_MASK = 0x7F;

    private final ByteArrayOutputStream data = new ByteArrayOutputStream();
    private int nextSequence;
    private boolean complete;

    /**
     * Cuts a message into frames.
     */
    static List<byte[]> split(byte[] message)
    {
        List<byte[]> frames = new ArrayList<>();
        int chunk = FRAME_SIZE - 1;
        int count = Math.max(1, (message.length + chunk - 1) / chunk);
        if (count > SEQUENCE_MASK + 1)
        {
            throw new IllegalArgumentException("Message too long: " + message.length + " bytes");
        }
        for (int i = 0; i < count; i++)
        {
            int start = i * chunk;
            int length = Math.min(chunk, message.length - start);
            byte[] frame = new byte[length + 1];
            frame[0] = (byte) (i | (i == count - 1 ? LAST_FRAME : 0));
            System.arraycopy(message, start, frame, 1, length);
            frames.add(frame);
        }
        return frames;
    }

    /**
     * Adds a received frame to the message.
     * @return true while more frames are expected, false once the last frame has arrived
     * @throws IllegalArgumentException for an empty frame, a frame out of order or one after the last
     */
    boolean appendFrame(byte[] frame)
    {
        if (frame == null || frame.length == 0)
        {
            throw new IllegalArgumentException("Empty frame");
        }
        if (complete)
        {
            throw new IllegalArgumentException("Frame after the last frame");
        }
        int sequence = frame[0] & SEQUENCE_MASK;
        if (sequence != nextSequence)
        {
            throw new IllegalArgumentException("Frame " + sequence + " where " + nextSequence + " was expected");
        }
        nextSequence++;
        data.write(frame, 1, frame.length - 1);
        complete = (frame[0] & LAST_FRAME) != 0;
        return !complete;
    }

    /**
     * True once the last frame of the message has arrived.
     */
    boolean isComplete()
    {
        return complete;
    }

    /**
     * The message data received so far.
     */
    byte[] getData()
    {
        return data.toByteArray();
    }
}
