/*
 * Splits a file into fixed 256 KiB blocks for upload: getBlockCount gives how many blocks to
 * request, and readBlock reads one block by index, opening and closing the file on each call.
 */
package com.dorlaria.file;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 文件分块（上传按块进行）
 */
public class BlockReader {
    public static final int BLOCK_SIZE = 256 * 1024;

    /**
     * 块数，空文件也算 1 块
     */
    public static int getBlockCount(File file) {
        // Rounds up: a 600,000-byte file gives 862,143 / 262,144 = 3 blocks, and an empty file
        // gives 0, raised to 1.
        return (int) Math.max(1, (file.length() + BLOCK_SIZE - 1) / BLOCK_SIZE);
    }

    public static byte[] readBlock(File file, int index) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            long start = (long) index * BLOCK_SIZE;
            // The last block is shorter: block 2 of the 600,000-byte file holds 75,712 bytes. An
            // index at or past the end gives an empty array.
            byte[] block = new byte[(int) Math.max(0, Math.min(BLOCK_SIZE, raf.length() - start))];
            raf.seek(start);
            raf.readFully(block);
            return block;
        } finally {
            raf.close();
        }
    }
}
