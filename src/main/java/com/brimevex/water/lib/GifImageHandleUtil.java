/*
 * Reads GIF files from a path with RandomAccessFile, walking the block stream from the header and
 * global color table through extension and image blocks to the 0x3B trailer. isFileGifImage only
 * checks the signature and screen size, and extractGifInfo gathers the application, comment and
 * plain-text strings. Both extractImage methods copy each image block into a one-frame GIF in a
 * byte array (header, graphic control extension, block, trailer). They decode it with
 * BitmapFactory and compose it on a full-screen canvas by the previous frame's disposal value. One
 * collects all composed frames in a GifImageInfo; the other streams them to a listener through two
 * reused buffers and may replay.
 */
package com.brimevex.water.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class GifImageHandleUtil {

    private static final int KMinFrameDelayTimeInterval = 60;

    /**
     * @return 是否是gif文件
     */
    public static boolean isFileGifImage(String path) {
        // A null or empty path is rejected before any file access.
        if (path == null || path.length() <= 0) {
            return false;
        }

        path = path.replace("file://", "");

        File imageFile = new File(path);
        if (!imageFile.exists() || !imageFile.isFile()) {
            return false;
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(imageFile);
            // Ten bytes cover the six-byte signature and version plus the two 16-bit screen sizes.
            byte[] headerBytes = new byte[10];
            // read may fill fewer than ten bytes. Entries it does not reach stay zero, so a file
            // too short to hold the width bytes yields width 0 and returns false.
            fis.read(headerBytes);

            // The first three bytes must match the GIF signature of the format standard. The
            // version bytes 3 to 5 are not checked.
            if (headerBytes[0] != 0x47 || headerBytes[1] != 0x49 || headerBytes[2] != 0x46) {
                return false;
            }

            // Sizes are little-endian: low byte first. For example, bytes 0x40 and 0x01 give 64 +
            // 256 = 320. Masking with 0xFF keeps bytes of 128 or more from turning negative.
            int width = (headerBytes[6] & 0xFF) + ((headerBytes[7] & 0xFF) << 8);
            int height = (headerBytes[8] & 0xFF) + ((headerBytes[9] & 0xFF) << 8);
            // A valid signature with a zero width or height still counts as not a GIF.
            return width > 0 && height > 0;
        } catch (Exception e) {
            // Any failure while opening or reading the file is printed and reported as false.
            e.printStackTrace();
            return false;
        } finally {
            // The stream is closed on every path, including the early returns inside the try.
            if (fis !=  null) {
                try {
                    fis.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * 读取gif文件的宽高及扩展块信息
     */
    public static GifImageInfo extractGifInfo(String path) {
        // Returns null for a missing path, a missing file, a bad signature or a zero size. After
        // the header passes, a GifImageInfo is returned even if parsing stops early.
        if (path == null || path.length() <= 0) {
            return null;
        }

        path = path.replace("file://", "");
        File imageFile = new File(path);
        if (!imageFile.exists() || !imageFile.isFile()) {
            return null;
        }

        RandomAccessFile rfile = null;
        GifImageInfo gifImageInfo = null;
        try {
            rfile = new RandomAccessFile(path, "r");
            // Eleven bytes reach the packed field of the logical screen descriptor, which holds
            // the global color table flag and size.
            byte[] headerByteStream = new byte[11];
            rfile.read(headerByteStream);
            if (headerByteStream[0] != 0x47 || headerByteStream[1] != 0x49 || headerByteStream[2] != 0x46) {
                return null;
            }

            int width = (headerByteStream[6] & 0xFF) + ((headerByteStream[7] & 0xFF) << 8);
            int height = (headerByteStream[8] & 0xFF) + ((headerByteStream[9] & 0xFF) << 8);
            if (width <= 0 || height <= 0) {
                return null;
            }

            gifImageInfo = new GifImageInfo();
            gifImageInfo.width = width;
            gifImageInfo.height = height;
            // In the packed byte, bit 7 says a global color table follows and the low three bits N
            // give its size as 2^(N+1) entries.
            boolean globalColorTableFlag = ((headerByteStream[10] & 0x80) != 0);
            int globlaColorTableSize = (headerByteStream[10] & 0x07);
            // The full header is 13 bytes plus 3 bytes per color table entry. With N = 7, that is
            // 13 + 3 × 256 = 781.
            int headSize = 13;
            if (globalColorTableFlag) {
                headSize += (3.0 * Math.pow(2, globlaColorTableSize + 1));
            }

            byte[] headerStream = new byte[headSize];
            System.arraycopy(headerByteStream, 0, headerStream, 0, 11);
            // The rest of the header, including the background index and the whole color table, is
            // read only to move the file pointer to the first block.
            rfile.read(headerStream, 11, headSize - 11);

            StringBuilder sb = null;
            // b holds the current one-byte block type or sub-block size. ad0 receives the
            // eight-byte application identifier.
            byte[] b = new byte[1];
            byte[] ad0 = new byte[8];
            rfile.read(b);
            // Each pass starts with a block type byte in b and reads the next one at the end.
            while (b[0] != 0x3B) {
                if (b[0] == 0x21) {
                    rfile.read(b);
                    // A graphic control extension is skipped as six bytes: the size byte, four
                    // data bytes and the terminator.
                    if (b[0] == (byte) 0xF9) {

                        rfile.skipBytes(6);
                    } else if (b[0] == (byte) 0xFF) {
                        // Reads the block size byte of the application extension before the
                        // identifier and code that follow.
                        rfile.read(b);
                        byte ad0Size = b[0];
                        rfile.read(ad0);
                        // new String decodes the bytes with the platform default charset.
                        String appID = new String(ad0);
                        byte[] ad1 = new byte[3];
                        rfile.read(ad1);
                        String appAuthCode = new String(ad1);
                        rfile.read(b);
                        // Sub-block sizes run from 1 to 255. The & 0xFF keeps sizes above 127
                        // positive, and a size of 0 ends the chain.
                        int len = b[0] & 0xFF;
                        sb = new StringBuilder();
                        // The data sub-blocks are joined in order into one string.
                        while (len != 0) {
                            byte[] __c = new byte[len];
                            rfile.read(__c);
                            sb.append(new String(__c));
                            rfile.read(b);
                            len = b[0] & 0xFF;
                        }

                        // A later application extension replaces these values, so the last one in
                        // the file wins.
                        gifImageInfo.appID = appID;
                        gifImageInfo.appAuthCode = appAuthCode;
                        gifImageInfo.appData = sb.toString();
                    } else if (b[0] == (byte) 0xFE) {
                        rfile.read(b);
                        int len = b[0] & 0xFF;
                        sb = new StringBuilder();
                        while (len != 0) {
                            byte[] __c = new byte[len];
                            rfile.read(__c);
                            sb.append(new String(__c));
                            rfile.read(b);
                            len = b[0] & 0xFF;
                        }

                        gifImageInfo.comment = sb.toString();
                    } else if (b[0] == 0x01) {
                        // Thirteen bytes cover the plain-text block size byte and its twelve bytes
                        // of grid and color settings. The text sub-blocks follow.
                        rfile.skipBytes(13);
                        rfile.read(b);
                        int len = b[0] & 0xFF;
                        sb = new StringBuilder();
                        while (len != 0) {
                            byte[] __c = new byte[len];
                            rfile.read(__c);
                            sb.append(new String(__c));
                            rfile.read(b);
                            len = b[0] & 0xFF;
                        }

                        gifImageInfo.plainText = sb.toString();
                    } else {
                        // An unknown extension label ends the walk, and the fields found so far
                        // are returned.
                        break;
                    }
                } else if (b[0] == 0x2C) {
                    // The nine descriptor bytes are left, top, width, height and the packed byte.
                    // Bit 7 and the low three bits of the packed byte describe a local color
                    // table, sized like the global one.
                    byte[] imageDescriptor = new byte[9];
                    rfile.read(imageDescriptor);
                    if ((imageDescriptor[8] & 0x80) != 0) {
                        rfile.skipBytes((int) (3 * Math.pow(2, (imageDescriptor[8] & 0x07) + 1)));
                    }

                    // Skips the LZW minimum code size, then each data sub-block up to the 0 terminator.
                    rfile.skipBytes(1);
                    // b is cleared before each read so that, if the file ends, read leaves 0 in it
                    // and the sub-block loop stops.
                    b[0] = 0;
                    rfile.read(b);
                    int len = b[0] & 0xFF;
                    while (len != 0) {
                        rfile.skipBytes(len);
                        b[0] = 0;
                        rfile.read(b);
                        len = b[0] & 0xFF;
                    }
                }

                // The walk stops early once all five strings have been found, even if blocks
                // remain.
                if (gifImageInfo.appID != null && gifImageInfo.appAuthCode != null && gifImageInfo.appData != null && gifImageInfo.comment != null && gifImageInfo.plainText != null) {
                    break;
                }

                // Fetches the type byte of the next block. At the trailer, the loop condition ends
                // the walk.
                rfile.read(b);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rfile != null) {
                try {
                    rfile.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        return gifImageInfo;
    }

    /**
     * 获取gif文件的图像，用于预览
     */
    public static GifImageInfo extractImage(String path) {
        if (path == null || path.length() <= 0) {
            return null;
        }

        path = path.replace("file://", "");
        File imageFile = new File(path);
        if (!imageFile.exists() || !imageFile.isFile()) {
            return null;
        }

        RandomAccessFile rfile = null;
        GifImageInfo gifImageInfo = null;
        try {
            rfile = new RandomAccessFile(path, "r");
            byte[] headerByteStream = new byte[11];
            // offset counts the bytes consumed so far. It mirrors the file pointer so the
            // image-block code can seek back to the start of a block.
            int offset = 0;
            rfile.read(headerByteStream);
            if (headerByteStream[0] != 0x47){
                return null;
            }
            if (headerByteStream[1] != 0x49){
                return null;
            }
            if (headerByteStream[2] != 0x46){
                return null;
            }

            int width = (headerByteStream[6] & 0xFF) + ((headerByteStream[7] & 0xFF) << 8);
            int height = (headerByteStream[8] & 0xFF) + ((headerByteStream[9] & 0xFF) << 8);
            if (width <= 0 || height <= 0) {
                return null;
            }

            gifImageInfo = new GifImageInfo();
            gifImageInfo.width = width;
            gifImageInfo.height = height;
            boolean globalColorTableFlag = ((headerByteStream[10] & 0x80) != 0);
            int globlaColorTableSize = (headerByteStream[10] & 0x07);
            int headSize = 13;
            if (globalColorTableFlag) {
                headSize += (3.0 * Math.pow(2, globlaColorTableSize + 1));
            }

            byte[] headerStream = new byte[headSize];
            System.arraycopy(headerByteStream, 0, headerStream, 0, 11);
            rfile.read(headerStream, 11, headSize - 11);
            // After the header, offset equals headSize, which is also the file pointer.
            offset += headSize;

            int backgroundColor = 0;
            if (globalColorTableFlag) {
                // The byte at index 11 of the header is the background color index into the global
                // table.
                int backgroundColorIndex = headerStream[0x0B] & 0xFF;
                int globalColorTableSizeFull = (int) Math.pow(2, globlaColorTableSize + 1);
                // An index beyond the table leaves backgroundColor at 0, a fully transparent
                // value, so the cleared canvas shows through.
                if (backgroundColorIndex < globalColorTableSizeFull) {
                    int[] globalColors = new int[globalColorTableSizeFull];
                    for (int i = 0; i < globalColorTableSizeFull; i++) {
                        // Entry i starts 3 × i bytes after the 13-byte header, so entry 2 starts
                        // at byte 19. In the packing below, + binds tighter than |, and because
                        // the three fields don't overlap, the sum matches a bitwise OR.
                        int stream_index = 13 + i * 3;
                        // Packs the RGB triple as 0xFFRRGGBB, fully opaque.
                        globalColors[i] = 0xFF000000 | ((headerStream[stream_index] & 0xFF) << 16) + ((headerStream[stream_index + 1] & 0xFF) << 8) + (headerStream[stream_index + 2] & 0xFF);
                    }

                    backgroundColor = globalColors[backgroundColorIndex];
                }
            }

            // One Paint is reused for all frames. CLEAR wipes the canvas, and the mode is set back
            // to SRC afterwards.
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
            PorterDuffXfermode srcMode = new PorterDuffXfermode(PorterDuff.Mode.SRC);

            boolean transparentFlag = false;
            int disposalMethod = 0;
            // The template holds the extension introducer, label, block size 4, four data bytes
            // and a zero terminator. Until a real graphic control extension is read, frames get
            // zero flags and zero delay.
            byte[] graphicControlExtension = {0x21, (byte) 0xF9, 0x04, 0, 0, 0, 0, 0};
            byte[] b = new byte[1];
            byte[] ad0 = new byte[8];
            byte[] imageDescriptor = new byte[9];

            // In the rebuilt one-frame GIF, the image block starts after the header and the
            // eight-byte graphic control extension.
            int imageSize = headSize + 8;

            // The first block type byte is read here and each later one at the end of the loop,
            // with offset counting every byte.
            rfile.read(b);
            offset++;
            // Frames before any graphic control extension use 60 ms.
            int delay = 60;
            boolean skipFrame = false;
            int previousDisposalMethod = 0;
            Bitmap curImage = null;
            Bitmap preImage = null;
            Bitmap appendImage = null;
            // One buffer is reused for every frame and grows only when a larger block appears. The
            // header is copied in only when the buffer is allocated, because later writes start at
            // headSize.
            byte[] replayData = null;
            while (b[0] != 0x3B) {
                if (b[0] == 0x2C) {
                    // offset already counted the 0x2C byte. Moving it back makes offset point at
                    // the introducer, so the copy below includes it.
                    offset--;
                    rfile.read(imageDescriptor);
                    // Frame width and height are descriptor bytes 4 to 7, after the two 16-bit
                    // position fields.
                    int frameWidth = (imageDescriptor[4] & 0xFF) + ((imageDescriptor[5] & 0xFF) << 8);
                    int frameHeight = (imageDescriptor[6] & 0xFF) + ((imageDescriptor[7] & 0xFF) << 8);
                    boolean localColorTableFlag = ((imageDescriptor[8] & 0x80) != 0);
                    int localColorTableSize = (imageDescriptor[8] & 0x07);
                    // The block size counts the 0x2C introducer, the nine descriptor bytes and any
                    // local color table.
                    int descriptorSize = 1 + 9;
                    if (localColorTableFlag) {
                        descriptorSize += (3.0 * Math.pow(2, localColorTableSize + 1));
                    }

                    // 跳过LZW最小码长和各数据子块，统计整个图像块的长度
                    rfile.seek(offset + descriptorSize + 1);
                    // tempOffset starts at descriptorSize + 2 for the LZW byte and the first size
                    // byte, and each sub-block adds its data plus the next size byte. With no
                    // local table and sub-blocks of 255 and 10 bytes: 12 + 256 + 11 = 279, which
                    // is 10 + 1 + (1 + 255) + (1 + 10) + 1.
                    rfile.read(b);
                    int subBlockSize = b[0] & 0xFF;
                    int tempOffset = descriptorSize + 2;
                    while (subBlockSize != 0) {
                        rfile.skipBytes(subBlockSize);
                        // Clearing b before each read lets end of file show up as a size of 0,
                        // which ends the loop.
                        b[0] = 0;
                        rfile.read(b);
                        tempOffset += subBlockSize + 1;
                        subBlockSize = b[0] & 0xFF;
                    }

                    // The whole block is copied. The skip below leaves the file pointer just past
                    // the block terminator, so offset += tempOffset stays in step with the file.
                    int blockLength = tempOffset;
                    // The extra byte is for the 0x3B trailer. For a 781-byte header and a 279-byte
                    // block, dataLength is 789 + 279 + 1 = 1069.
                    int dataLength = imageSize + blockLength + 1;
                    if (replayData == null || replayData.length < dataLength) {
                        replayData = new byte[dataLength];
                        System.arraycopy(headerStream, 0, replayData, 0, headSize);
                    }

                    // Runs only for a frame without the transparency bit that is smaller than the
                    // logical screen. The byte is rebuilt with its reserved bits, the disposal
                    // method and the user input flag in place, and bit 0 always set. The change
                    // stays in graphicControlExtension, and so reaches later frames, until the
                    // next 0xF9 extension overwrites bytes 2 to 7. transparentFlag itself is not
                    // updated.
                    if (!transparentFlag && (frameWidth != width || frameHeight != height)) {
                        // disposalMethod is the stored value, where 0 became 1, so a frame that
                        // had 0 is written back with 1. With reserved bits 0, disposal 2 and no
                        // user input, flags is (2 << 2) | 1 = 9. The value fits in eight bits, so
                        // the round trip through "09" gives 9 again.
                        byte flag = graphicControlExtension[3];
                        int true_dis_val = (flag & 0xE0) >> 5;
                        int user_input_radio = (flag & 0x02) >> 1;
                        int flags = (true_dis_val << 5) | (disposalMethod << 2) | (user_input_radio << 1) | 0x01;
                        String flags_hex_value = intToHexStr(flags, 2);
                        int flags_int_value = Integer.parseInt(flags_hex_value, 16);
                        graphicControlExtension[3] = (byte) flags_int_value;
                    }

                    // 拼出只含当前帧的gif数据：文件头 + 图形控制扩展 + 图像块 + 结束符
                    System.arraycopy(graphicControlExtension, 0, replayData, headSize, 8);
                    // b is reused to hold the trailer byte that closes the one-frame GIF.
                    b[0] = (byte) 0x3B;
                    // The pointer goes back to the 0x2C byte so the whole block can be read in one
                    // call.
                    rfile.seek(offset);

                    rfile.read(replayData, imageSize, blockLength);
                    rfile.skipBytes(tempOffset - blockLength);
                    System.arraycopy(b, 0, replayData, imageSize + blockLength, 1);

                    // After the read and the zero-length skip, the file pointer sits just past the
                    // block terminator, and offset matches it.
                    offset += tempOffset;
                    try {
                        // inMutable and ARGB_8888 ask for a full-color mutable bitmap, which is
                        // then drawn onto the composed frame.
                        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                        decodeOptions.inMutable = true;
                        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Bitmap orgImage = BitmapFactory.decodeByteArray(replayData, 0, dataLength, decodeOptions);
                        // If decoding returns null, the frame is dropped and the compose state is
                        // left as it was, so the next frame builds on the last good one.
                        if (orgImage != null) {
                            // Each frame gets its own screen-size bitmap, so all frames stay in
                            // memory in the result list.
                            curImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            Canvas curImageCanvas = new Canvas(curImage);
                            // The canvas is wiped to transparent, then filled with the background
                            // color before anything else is drawn.
                            paint.setXfermode(clearMode);
                            curImageCanvas.drawPaint(paint);
                            paint.setXfermode(srcMode);
                            curImageCanvas.drawColor(backgroundColor);

                            // The disposal value of the previous composed frame decides what
                            // lies under this frame. 1 puts the previous composed frame under it,
                            // 2 only the background, and 3 the frame composed before that. Values
                            // 4 to 7 fall to the default and also leave only the background.
                            switch (previousDisposalMethod) {
                                case 1:
                                    if (preImage != null) {
                                        curImageCanvas.drawBitmap(preImage, 0, 0, null);
                                        skipFrame = false;
                                    } else {
                                        skipFrame = true;
                                    }
                                    break;
                                case 2:
                                    break;
                                case 3:
                                    if (appendImage != null) {
                                        curImageCanvas.drawBitmap(appendImage, 0, 0, null);
                                    }
                                    break;
                                default:
                                    break;
                            }

                            // The decoded frame is drawn at the origin, on top of whatever the
                            // disposal step left there.
                            curImageCanvas.drawBitmap(orgImage, 0, 0, null);

                            GifFrame gifFrame = new GifFrame();
                            gifFrame.imageBitmap = curImage;
                            // delay is in milliseconds from the most recent graphic control
                            // extension, or 60 if there has been none.
                            gifFrame.delay = delay;
                            if (!skipFrame) {
                                if (gifImageInfo.gifFrames == null) {
                                    gifImageInfo.gifFrames = new ArrayList<>();
                                }
                                gifImageInfo.gifFrames.add(gifFrame);
                            }

                            // Two generations are kept: preImage is the frame just composed and
                            // appendImage the one before it, which disposal 3 brings back.
                            appendImage = preImage;
                            preImage = curImage;
                            previousDisposalMethod = disposalMethod;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (b[0] == 0x21) {
                    // Reads the extension label. offset counts it like every other byte read.
                    rfile.read(b);
                    offset++;
                    int len;
                    if (b[0] == (byte) 0xF9) {
                        // Reads the block size, packed flags, two delay bytes, transparent index
                        // and terminator into positions 2 to 7 of the template.
                        rfile.read(graphicControlExtension, 2, 6);
                        offset += 6;
                        int flag = graphicControlExtension[2];
                        byte graphicControlExtension_3 = graphicControlExtension[3];
                        int use_transparent_color = graphicControlExtension_3 & 0x01;
                        // Bit 0 of the packed byte is the transparent color flag, and bits 2 to 4
                        // are the disposal method.
                        transparentFlag = (use_transparent_color == 1);
                        disposalMethod = (graphicControlExtension_3 & 0x1C) >> 2;
                        // A disposal of 0 is treated as 1, so the previous composed frame stays
                        // under the next one.
                        disposalMethod = (disposalMethod == 0 ? 1 : disposalMethod);
                        graphicControlExtension[0] = (byte) 0x21;
                        graphicControlExtension[1] = (byte) 0xF9;
                        // The delay is stored in hundredths of a second. For example, bytes 0x0A
                        // and 0x00 give 10 × 10 = 100 ms.
                        delay = ((graphicControlExtension[4] & 0xFF) + ((graphicControlExtension[5] & 0xFF) << 8)) * 10;
                    } else if (b[0] == (byte) 0xFF) {
                        rfile.read(b);
                        offset++;
                        rfile.read(ad0);
                        String appID = new String(ad0);
                        byte[] ad1 = new byte[3];
                        rfile.read(ad1);
                        String appAuthCode = new String(ad1);
                        rfile.read(b);
                        // Adds the eight identifier bytes, the three code bytes and the first
                        // sub-block size byte that were just read.
                        offset += 8 + 3 + 1;
                        len = b[0] & 0xFF;
                        StringBuilder sb = new StringBuilder();
                        while (len != 0) {
                            byte[] __c = new byte[len];
                            rfile.read(__c);
                            sb.append(new String(__c));
                            rfile.read(b);
                            // Each sub-block adds its data length and the size byte that follows
                            // it.
                            offset += len + 1;
                            len = b[0] & 0xFF;
                        }

                        gifImageInfo.appID = appID;
                        gifImageInfo.appAuthCode = appAuthCode;
                        gifImageInfo.appData = sb.toString();
                    } else if (b[0] == (byte) 0xFE) {
                        rfile.read(b);
                        offset++;
                        len = b[0] & 0xFF;
                        StringBuilder sb = new StringBuilder();
                        while (len != 0) {
                            byte[] __c = new byte[len];
                            rfile.read(__c);
                            sb.append(new String(__c));
                            rfile.read(b);
                            offset += len + 1;
                            len = b[0] & 0xFF;
                        }

                        gifImageInfo.comment = sb.toString();
                    } else if (b[0] == 0x01) {
                        rfile.skipBytes(13);
                        // Thirteen bytes are the plain-text block size and its twelve settings
                        // bytes.
                        offset += 13;
                        rfile.read(b);
                        offset++;
                        len = b[0] & 0xFF;
                        StringBuilder sb = new StringBuilder();
                        while (len != 0) {
                            byte[] __c = new byte[len];
                            rfile.read(__c);
                            sb.append(new String(__c));
                            rfile.read(b);
                            offset += len + 1;
                            len = b[0] & 0xFF;
                        }

                        gifImageInfo.plainText = sb.toString();
                    } else {
                        // An unknown extension label stops parsing, and the frames decoded so far
                        // are returned.
                        break;
                    }
                }

                // Reads the next block type. offset stays equal to the file pointer.
                rfile.read(b);
                offset++;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rfile != null) {
                try {
                    rfile.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        return gifImageInfo;
    }

    /**
     * Returns false only for a null listener, a bad path, a missing file, a bad signature or a
     * zero size. Once the header passes, it returns true however extraction ends, including after
     * errors.
     */
    public static boolean extractImage(String path, Object tag, OnExtractStateListener listener) {
        if (listener == null || path == null || path.length() <= 0) {
            return false;
        }

        path = path.replace("file://", "");

        File file = new File(path);
        if (!file.exists() || !file.isFile()) {
            return false;

        }

        RandomAccessFile rfile = null;
        try {
            rfile = new RandomAccessFile(path, "r");
            byte[] headerByteStream = new byte[11];
            // offset tracks the file pointer just as in the list-building version, so each image
            // block can be re-read from its 0x2C byte.
            int offset = 0;
            rfile.read(headerByteStream);
            if (headerByteStream[0] != 0x47) {
                return false;
            }

            if (headerByteStream[1] != 0x49) {
                return false;
            }

            if (headerByteStream[2] != 0x46) {
                return false;
            }

            int width = (headerByteStream[6] & 0xFF) + ((headerByteStream[7] & 0xFF) << 8);
            int height = (headerByteStream[8] & 0xFF) + ((headerByteStream[9] & 0xFF) << 8);
            if (width <= 0 || height <= 0) {
                return false;
            }

            boolean globalColorTableFlag = ((headerByteStream[10] & 0x80) != 0);
            int globlaColorTableSize = (headerByteStream[10] & 0x07);
            int headSize = 13;
            if (globalColorTableFlag) {
                headSize += (3.0 * Math.pow(2, globlaColorTableSize + 1));
            }

            byte[] headerStream = new byte[headSize];
            System.arraycopy(headerByteStream, 0, headerStream, 0, 11);
            rfile.read(headerStream, 11, headSize - 11);
            offset += headSize;

            int backgroundColor = 0;
            if (globalColorTableFlag) {
                int backgroundColorIndex = headerStream[0x0B] & 0xFF;
                int globalColorTableSizeFull = (int) Math.pow(2, globlaColorTableSize + 1);
                if (backgroundColorIndex < globalColorTableSizeFull) {
                    int[] globalColors = new int[globalColorTableSizeFull];
                    for (int i = 0; i < globalColorTableSizeFull; i++) {
                        int stream_index = 13 + i * 3;
                        globalColors[i] = 0xFF000000 | ((headerStream[stream_index] & 0xFF) << 16) + ((headerStream[stream_index + 1] & 0xFF) << 8) + (headerStream[stream_index + 2] & 0xFF);
                    }

                    backgroundColor = globalColors[backgroundColorIndex];
                }
            }

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            PorterDuffXfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
            PorterDuffXfermode srcMode = new PorterDuffXfermode(PorterDuff.Mode.SRC);

            boolean transparentFlag = false;
            int disposalMethod = 0;
            byte[] graphicControlExtension = {0x21, (byte) 0xF9, 0x04, 0, 0, 0, 0, 0};
            byte[] b = new byte[1];
            byte[] imageDescriptor = new byte[9];

            // The image block goes after the header and the eight-byte graphic control extension
            // in the rebuilt GIF.
            int imageSize = headSize + 8;

            rfile.read(b);
            offset++;
            // 重新从第一帧开始时回到的位置
            int firstBlockOffset = offset;
            int delay = 60;
            // Chooses which of the two buffers the next decoded frame is drawn into. It flips
            // after each frame that decodes.
            boolean useSecondCanvas = false;
            boolean pendingFrame = false;
            int previousDisposalMethod = 0;
            Bitmap firstBuffer = null;
            Bitmap secondBuffer = null;
            Canvas firstCanvas = null;
            Canvas secondCanvas = null;
            Bitmap curImage = null;
            Bitmap preImage = null;
            Bitmap appendImage = null;
            byte[] replayData = null;
            // Each pass of this loop plays the file once, from the first block to the trailer.
            while (true) {
                do {
                    if (b[0] == 0x2C) {
                        offset--;
                        rfile.read(imageDescriptor);
                        int frameWidth = (imageDescriptor[4] & 0xFF) + ((imageDescriptor[5] & 0xFF) << 8);
                        int frameHeight = (imageDescriptor[6] & 0xFF) + ((imageDescriptor[7] & 0xFF) << 8);
                        boolean localColorTableFlag = ((imageDescriptor[8] & 0x80) != 0);
                        int localColorTableSize = (imageDescriptor[8] & 0x07);
                        int descriptorSize = 1 + 9;
                        if (localColorTableFlag) {
                            descriptorSize += (3.0 * Math.pow(2, localColorTableSize + 1));
                        }

                        // 跳过LZW最小码长和各数据子块，统计整个图像块的长度
                        rfile.seek(offset + descriptorSize + 1);
                        rfile.read(b);
                        int subBlockSize = b[0] & 0xFF;
                        int tempOffset = descriptorSize + 2;
                        while (subBlockSize != 0) {
                            rfile.skipBytes(subBlockSize);
                            b[0] = 0;
                            rfile.read(b);
                            tempOffset += subBlockSize + 1;
                            subBlockSize = b[0] & 0xFF;
                        }

                        int blockLength = tempOffset;
                        int dataLength = imageSize + blockLength + 1;
                        if (replayData == null || replayData.length < dataLength) {
                            replayData = new byte[dataLength];
                            System.arraycopy(headerStream, 0, replayData, 0, headSize);
                        }

                        if (!transparentFlag && (frameWidth != width || frameHeight != height)) {
                            byte flag = graphicControlExtension[3];
                            int true_dis_val = (flag & 0xE0) >> 5;
                            int user_input_radio = (flag & 0x02) >> 1;

                            int flags = (true_dis_val << 5) | (disposalMethod << 2) | (user_input_radio << 1) | 0x01;
                            String flags_hex_value = intToHexStr(flags, 2);
                            int flags_int_value = Integer.parseInt(flags_hex_value, 16);
                            graphicControlExtension[3] = (byte) flags_int_value;
                        }

                        // 拼出只含当前帧的gif数据：文件头 + 图形控制扩展 + 图像块 + 结束符
                        System.arraycopy(graphicControlExtension, 0, replayData, headSize, 8);
                        b[0] = (byte) 0x3B;
                        rfile.seek(offset);

                        rfile.read(replayData, imageSize, blockLength);
                        rfile.skipBytes(tempOffset - blockLength);
                        System.arraycopy(b, 0, replayData, imageSize + blockLength, 1);

                        offset += tempOffset;

                        try {
                            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                            decodeOptions.inMutable = true;
                            decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            Bitmap orgImage = BitmapFactory.decodeByteArray(replayData, 0, dataLength, decodeOptions);
                            if (orgImage == null) {
                                // A frame that won't decode is reported with a null message, and
                                // extraction goes on. The buffers and disposal state stay as they
                                // were.
                                listener.onFrameExtractFailed(path, null, tag);
                            } else {
                                // 两块画布轮流使用
                                Canvas curImageCanvas;
                                // Buffers and canvases are created on first use and then reused.
                                // The bitmap passed to onFrameExtracted is redrawn two frames
                                // later.
                                if (!useSecondCanvas) {
                                    if (firstBuffer == null) {
                                        firstBuffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                    }

                                    if (firstCanvas == null) {
                                        firstCanvas = new Canvas(firstBuffer);
                                    }

                                    curImage = firstBuffer;
                                    curImageCanvas = firstCanvas;
                                } else {
                                    if (secondBuffer == null) {
                                        secondBuffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                                    }

                                    if (secondCanvas == null) {
                                        secondCanvas = new Canvas(secondBuffer);
                                    }

                                    curImage = secondBuffer;
                                    curImageCanvas = secondCanvas;
                                }

                                // Once both buffers exist, curImage is the buffer of the frame two
                                // steps back, which is also appendImage. The checks below rely on
                                // this.
                                useSecondCanvas = !useSecondCanvas;
                                // CLEAR sets every pixel to transparent, which removes the frame
                                // drawn into this buffer two steps earlier. Under disposal 3 that
                                // frame is the one to restore, so the buffer is kept as it is.
                                if (previousDisposalMethod != 3 || appendImage != curImage) {
                                    paint.setXfermode(clearMode);
                                    curImageCanvas.drawPaint(paint);
                                    paint.setXfermode(srcMode);
                                    curImageCanvas.drawColor(backgroundColor);
                                }

                                switch (previousDisposalMethod) {
                                    case 1:
                                        if (preImage != null) {
                                            curImageCanvas.drawBitmap(preImage, 0, 0, null);
                                            pendingFrame = false;
                                        } else {
                                            pendingFrame = true;
                                        }
                                        break;
                                    case 2:
                                        break;
                                    case 3:
                                        // When appendImage is the current buffer, the frame to
                                        // restore is already in it, because the wipe above was
                                        // skipped.
                                        if (appendImage != null && appendImage != curImage) {
                                            curImageCanvas.drawBitmap(appendImage, 0, 0, null);
                                        }
                                        break;
                                    default:
                                        break;
                                }

                                curImageCanvas.drawBitmap(orgImage, 0, 0, null);
                                // appendImage moves forward before the listener is called, but
                                // preImage moves only if the listener lets extraction go on.
                                appendImage = preImage;
                                if (!pendingFrame) {
                                    // A false answer from the listener ends extraction right away,
                                    // without onAllFrameExtracted.
                                    if (!listener.onFrameExtracted(path, curImage, width, height, delay, tag)) {
                                        return true;
                                    }
                                }

                                preImage = curImage;
                                // The disposal of this frame decides, on the next frame, what lies
                                // under it.
                                previousDisposalMethod = disposalMethod;
                            }
                        } catch (Exception e) {
                            // Any error while decoding or drawing is reported once and ends
                            // extraction.
                            e.printStackTrace();
                            listener.onFrameExtractFailed(path, e.getMessage(), tag);
                            return true;
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            listener.onFrameExtractFailed(path, e.getMessage(), tag);
                            return true;
                        }
                    } else if (b[0] == 0x21) {
                        rfile.read(b);
                        offset++;
                        if (b[0] == (byte) 0xF9) {
                            rfile.read(graphicControlExtension, 2, 6);
                            offset += 6;
                            int flag = graphicControlExtension[2];
                            byte graphicControlExtension_3 = graphicControlExtension[3];
                            int use_transparent_color = graphicControlExtension_3 & 0x01;
                            transparentFlag = (use_transparent_color == 1);
                            disposalMethod = (graphicControlExtension_3 & 0x1C) >> 2;
                            disposalMethod = (disposalMethod == 0 ? 1 : disposalMethod);
                            graphicControlExtension[0] = (byte) 0x21;
                            graphicControlExtension[1] = (byte) 0xF9;
                            delay = ((graphicControlExtension[4] & 0xFF) + ((graphicControlExtension[5] & 0xFF) << 8)) * 10;
                        } else if (b[0] == (byte) 0xFF) {
                            // Twelve bytes are the application block size, eight identifier bytes
                            // and three code bytes. Only graphic control extensions matter here,
                            // so the data sub-blocks are skipped.
                            rfile.skipBytes(12);
                            offset += 12;
                            rfile.read(b);
                            offset++;
                            int len = b[0] & 0xFF;
                            while (len != 0) {
                                rfile.skipBytes(len);
                                rfile.read(b);
                                offset += len + 1;
                                len = b[0] & 0xFF;
                            }
                        } else if (b[0] == (byte) 0xFE) {
                            rfile.read(b);
                            offset++;
                            int len = b[0] & 0xFF;
                            while (len != 0) {
                                rfile.skipBytes(len);
                                rfile.read(b);
                                offset += len + 1;
                                len = b[0] & 0xFF;
                            }
                        } else if (b[0] == 0x01) {
                            rfile.skipBytes(13);
                            offset += 13;
                            rfile.read(b);
                            offset++;
                            int len = b[0] & 0xFF;
                            while (len != 0) {
                                rfile.skipBytes(len);
                                rfile.read(b);
                                offset += len + 1;
                                len = b[0] & 0xFF;
                            }
                        } else {
                            // An unknown extension label ends extraction with true and no further
                            // callback.
                            return true;
                        }
                    }

                    rfile.read(b);
                    offset++;
                } while (b[0] != 0x3B);

                // A frame held back at the trailer is reported once and extraction ends without
                // onAllFrameExtracted or a replay.
                if (pendingFrame) {
                    listener.onFrameExtracted(path, curImage, width, height, delay, tag);
                    break;
                }

                // After a full pass, the listener's answer decides between stopping and replaying.
                if (!listener.onAllFrameExtracted(path, tag)) {
                    break;
                }

                // 由监听器决定是否从第一帧重新开始
                rfile.seek(headSize);
                rfile.read(b);
                offset = firstBlockOffset;
                useSecondCanvas = false;
                curImage = null;
                preImage = null;
                appendImage = null;
                previousDisposalMethod = 0;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rfile != null) {
                try {
                    rfile.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        // Reached after the listener stops a pass, a held frame is reported, or an error is caught
        // here.
        return true;
    }

    /**
     * Returns s as uppercase hex, padded with leading zeros or cut to its last length digits. With
     * length 2, 9 gives "09" and 0x1A5 gives "A5".
     */
    private static String intToHexStr(int s, int length) {
        String str = Integer.toHexString(s).toUpperCase();
        if (str.length() < length) {
            while (str.length() < length) {
                str = "0" + str;
            }
        } else if (str.length() > length) {
            str = str.substring(str.length() - length);
        }

        return str;
    }

    /**
     * Fields stay null when the matching block is missing. A later block of the same kind
     * overwrites an earlier one.
     */
    public static class GifImageInfo {
        public int width;
        public int height;
        public String appID;
        public String appAuthCode;
        public String appData;
        public String comment;
        public String plainText;
        /**
         * Null until the first frame is decoded, and it stays null for a file with no frame that
         * decodes.
         */
        public ArrayList<GifFrame> gifFrames;
    }

    public static class GifFrame {
        /**
         * Milliseconds, taken from the graphic control extension delay times 10.
         */
        public long delay;
        public Bitmap imageBitmap;
    }

    public interface OnExtractStateListener {
        /**
         * Returning false stops extraction right after this frame.
         */
        boolean onFrameExtracted(String path, Bitmap img, int width, int height, int delay, Object tag);
        void onFrameExtractFailed(String path, String error, Object tag);
        /**
         * Returning true replays the file from its first block, and false ends extraction.
         */
        boolean onAllFrameExtracted(String path, Object tag);
    }
}
