package com.ixbevan.shareapp.obfuscated;

/**
 * 二元字节数组配对。
 * 将两个字节数组打包为一个容器。
 */
final class ByteArrayPair {
    /** 第一个字节数组。 */
    final byte[] first;
    /** 第二个字节数组。 */
    final byte[] second;

    /**
     * 构造二元字节数组配对。
     * @param dataWords    第一个字节数组
     * @param errorWords   第二个字节数组
     */
    ByteArrayPair(byte[] dataWords, byte[] errorWords) {
        // The arrays are kept by reference. Changing them later also changes what this pair holds.
        first = dataWords;
        second = errorWords;
    }
}
