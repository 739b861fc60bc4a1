/*
 * Replacement for the app's native ffmpeg decoder (not served), written from its callers: it
 * hands the decoding to JCodec's H.264 decoder, in plain Java.
 */
package com.welteren.core;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

import java.nio.ByteBuffer;

public class FfmpegIF {

    /**
     * Decodes one H.264 frame (Annex B, with its SPS and PPS) of at most 1920 x 1088 to RGB565,
     * two bytes a pixel, low byte first, into out; its width and height go to out4[0] and
     * out4[1]. Negative when nothing could be decoded or out is too small.
     */
    public static int DecodingNew(byte[] out, byte[] in, int len, int[] out4) {
        try {
            Picture pic = new H264Decoder().decodeFrame(ByteBuffer.wrap(in, 0, len), new byte[3][1920 * 1088]);
            if (pic == null) {
                return -1;
            }
            Picture rgb = Picture.create(pic.getWidth(), pic.getHeight(), ColorSpace.RGB);
            ColorUtil.getTransform(pic.getColor(), ColorSpace.RGB).transform(pic, rgb);
            int w = pic.getCroppedWidth(), h = pic.getCroppedHeight();
            if (w * h * 2 > out.length) {
                return -2;
            }
            byte[] data = rgb.getPlaneData(0);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int p = (y * rgb.getWidth() + x) * 3;
                    int r = data[p] + 128, g = data[p + 1] + 128, b = data[p + 2] + 128;
                    int v = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
                    out[(y * w + x) * 2] = (byte) v;
                    out[(y * w + x) * 2 + 1] = (byte) (v >> 8);
                }
            }
            out4[0] = w;
            out4[1] = h;
            return 0;
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
