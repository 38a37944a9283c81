/*
 * Decodes uncompressed BMP files into BufferedImages. BitmapHeader.read parses the 14-byte file
 * header and the 40-byte info header. It rejects a missing "BM" magic, any compression,
 * non-positive or oversized dimensions, and palette counts above 256. read then dispatches on bit
 * count to a decoder that reads the pixel bytes following the header (and palette), turns each
 * pixel into an opaque ARGB int and flips the bottom-up rows. The result goes to
 * ImageUtil.pixelArrayToImage. Unsupported input yields null, and IOExceptions are rethrown
 * unchecked.
 */
package filetool.util.image;

import arcommon.image.ImageUtil;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

public class BMPLoader {
    /**
     * Little-endian 32-bit read: byte startIndex is the lowest byte.
     */
    private static int constructInt(byte[] data, int startIndex) {
        int value = data[startIndex+3] & 0xFF;
        value = value << 8 | data[startIndex+2] & 0xFF;
        value = value << 8 | data[startIndex+1] & 0xFF;
        return value << 8 | data[startIndex+0] & 0xFF;
    }

    /**
     * Reads three bytes stored blue, green, red and forces alpha to 255. For example, bytes 0x10
     * 0x20 0x30 give 0xFF302010.
     */
    private static int constructInt3(byte[] data, int startIndex) {
        int value = 255;
        value = value << 8 | data[startIndex+2] & 0xFF;
        value = value << 8 | data[startIndex+1] & 0xFF;
        return value << 8 | data[startIndex+0] & 0xFF;
    }

    /**
     * Expands a little-endian 5-5-5 pixel into 8-bit channels with alpha 255. Red (bits 10-14) and
     * green (bits 5-9) are shifted so their top bit lands on bit 7, and blue (bits 0-4) is shifted
     * left 3. For example, 0x7FFF becomes 0xFFF8F8F8.
     */
    private static int constructInt2(byte[] data, int startIndex) {
        int alpha = 255;
        int intvalue = (data[startIndex+1] & 0xFF) << 8;
        intvalue += data[startIndex+0] & 0xFF;
        alpha = alpha << 8 | (intvalue & 0x7C00) >> 7;
        alpha = alpha << 8 | (intvalue &  0x3E0) >> 2;
        alpha = alpha << 8 | (intvalue &   0x1F) << 3;
        return alpha;
    }

    /**
     * Little-endian 16-bit read; the result is signed.
     */
    private static short constructShort(byte[] data, int startIndex) {
        short value = (short)((short)(data[startIndex+1] & 0xFF) << 8);
        return (short)(value | (short)(data[startIndex+0] & 0xFF));
    }

    /**
     * Holds the parsed header fields; ok tells read whether decoding can go on.
     */
    static class BitmapHeader {
        public int nsize;
        public int nbisize;
        public int nwidth;
        public int nheight;
        public int nplanes;
        public int nbitcount;
        public int ncompression;
        public int nsizeimage;
        public int nxpm;
        public int nypm;
        public int nclrused;
        public int nclrimp;
        public boolean ok;

        /**
         * Leaves the stream positioned right after the info header. The palette or pixel data is
         * read from there.
         */
        public void read(FileInputStream fds) throws IOException {
            this.ok = true;

            byte bHead[] = new byte[14];
            fds.read(bHead, 0, 14);
            byte bInfo[] = new byte[40];
            fds.read(bInfo, 0, 40);

            this.nsize = constructInt(bHead, 2);
            // check magic
            if ((char)bHead[0] != 'B' || (char)bHead[1] != 'M')
            {
                this.ok = false;
                return;
            }
            this.nbisize = constructInt(bInfo, 0);
            // A larger info header has extra fields beyond the 40 bytes already read, and these
            // are skipped.
            if (this.nbisize > 40) {
                fds.skip(this.nbisize - 40);
            }
            this.nwidth = constructInt(bInfo, 4);
            this.nheight = constructInt(bInfo, 8);
            this.nplanes = constructShort(bInfo, 12);
            this.nbitcount = constructShort(bInfo, 14);
            this.ncompression = constructInt(bInfo, 16);
            if (this.ncompression > 0) {
                this.ok = false;
                System.out.println("Compression is: "+this.ncompression+", and this is not supported!!!");
                return;
            }
            this.nsizeimage    = constructInt(bInfo, 20);
            this.nxpm          = constructInt(bInfo, 24);
            this.nypm          = constructInt(bInfo, 28);
            this.nclrused      = constructInt(bInfo, 32);
            this.nclrimp       = constructInt(bInfo, 36);

            // Doing the product in long keeps the int buffer sizes computed later from
            // overflowing. A negative height is rejected here too.
            if (this.nwidth <= 0 || this.nheight <= 0 ||
                (long) this.nwidth * (long) this.nheight * 4L > Integer.MAX_VALUE - 10000L) {
                this.ok = false;
                System.out.println("Image dimensions not supported: "+this.nwidth+"x"+this.nheight);
                return;
            }
            if (this.nclrused < 0 || this.nclrused > 256) {
                this.ok = false;
                System.out.println("Colour count not supported: "+this.nclrused);
                return;
            }
        }

        @Override
        public String toString() {
            return "nsize: "+this.nsize+" nbisize: "+this.nbisize+" nwidth: "+this.nwidth+" nheight: "+this.nheight+" nplanes: "+this.nplanes+" nbitcount: "+this.nbitcount+" ncompression: "+this.ncompression+" nsizeimage: "+this.nsizeimage+" nxpm: "+this.nxpm+" nypm: "+this.nypm+" nclrused: "+this.nclrused+" nclrimp: "+this.nclrimp;
        }
    }

    public static BufferedImage read(FileInputStream fds) {
        BufferedImage bufImage = null;
        try {
            BitmapHeader header = new BitmapHeader();

            header.read(fds);

            if (!header.ok) {
                fds.close();
                return null;
            }

            // Bit counts 1, 4 and 8 share the palette decoder.
            switch (header.nbitcount)
            {
                case 1:
                    bufImage = readMap08(fds, header);
                    break;
                case 4:
                    bufImage = readMap08(fds, header);
                    break;
                case 8:
                    bufImage = readMap08(fds, header);
                    break;
                case 16:
                    bufImage = readMap16(fds, header);
                    break;
                case 24:
                    bufImage = readMap24(fds, header);
                    break;
                case 32:
                    bufImage = readMap32(fds, header);
                    break;
                default:
                    System.out.println("nbitcount er forkert: "+header.nbitcount);
                    fds.close();
                    return null;
            }

            fds.close();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
        return bufImage;
    }

    /**
     * Each stored row is padded to a multiple of 4 bytes. For example, width 10 at 24 bits gives
     * (240+31)&~31 = 256 bits, which is 32 bytes per row, or 160 bytes for 5 rows.
     */
    private static void fixNsizeimage(BitmapHeader header) {
        // Compute the image size when the header leaves it at 0
        if (header.nsizeimage == 0) {
            long rowSize = (((long) header.nwidth * header.nbitcount) + 31 & ~31L) >> 3;
            long imageSize = rowSize * header.nheight;
            header.nsizeimage = imageSize > Integer.MAX_VALUE ? -1 : (int) imageSize;
            System.out.println("nsizeimage (backup) is: "+header.nsizeimage);
        }
    }

    /**
     * Palette entries are 4 bytes (blue, green, red, unused). The palette array is sized to at
     * least 2^bitcount so any index found in the pixel data stays in range.
     */
    private static BufferedImage readMap08(FileInputStream fds, BitmapHeader header) throws IOException {
        int nClrUsed;

        //set clrUsed to 2^fBitCount only if it is 0
        if (header.nclrused > 0) {
            nClrUsed = header.nclrused;
        } else {
            nClrUsed = 1 << header.nbitcount;
        }

        fixNsizeimage(header);

        int curindex = 0;

        int pallette[] = new int[Math.max(nClrUsed, 1 << header.nbitcount)];

        // read palette
        byte colorTable[] = new byte[nClrUsed*4];
        fds.read(colorTable, 0, nClrUsed*4);
        curindex = 0;
        for (int i=0;i<nClrUsed;i++) {
            pallette[i] = constructInt3(colorTable, curindex);
            curindex += 4;
        }


        // Stored bytes per row minus the bytes that hold the row's pixels: the row padding.
        int nPad8 = Math.max(0, header.nsizeimage / header.nheight - (header.nwidth * header.nbitcount + 7) / 8);

        // Example: width 10 at 8 bits gives 12-byte rows, so nPad8 is 2 and each row consumes 10+2
        // bytes.
        if (((long) header.nwidth + nPad8) * header.nheight + 10000L > Integer.MAX_VALUE) {
            System.out.println("Image size not supported: "+header.nsizeimage);
            return null;
        }

        int picData[] = new int[header.nwidth*header.nheight+10000];

        byte imageData[] = new byte[(header.nwidth + nPad8)*header.nheight+10000];
        fds.read(imageData, 0, (header.nwidth + nPad8)*header.nheight);
        
        int index = 0;
        int actVal = 0;
        int actIndex = 0;
        
        // shift is 2^bits per pixel, so dividing by it drops the lowest pixel of the byte. bitmask
        // extracts that pixel, bitNum is the last pixel position within a byte, and typePerByte is
        // the number of pixels per byte. All four stay -1 for 8 bits, where they are unused.
        int shift   = 0;
        int bitNum  = 0;
        int bitmask = 0;
        int typePerByte = 0;

        switch (header.nbitcount) {
            case 1:
                shift = 2;
                bitNum = 7;
                bitmask = 1;
                typePerByte = 8;
                break;
            case 4:
                shift = 16;
                bitNum = 1;
                bitmask = 15;
                typePerByte = 2;
                break;
            default:
                shift = -1;
                bitNum = -1;
                bitmask = -1;
                typePerByte = -1;
        }

        int modulo          = -1;
        int randomizedIndex = -1;

        if (typePerByte != -1) {
            // modulo is width % typePerByte, the number of pixels in a row's partially filled last
            // byte. randomizedIndex is the number of unused low pixel slots in that byte. With no
            // partial byte, modulo is 0 and the skip below never fires.
            modulo            = header.nwidth - ((header.nwidth / typePerByte)*typePerByte);
            randomizedIndex   = typePerByte - modulo;
        }

        for (int y=0;y<header.nheight;y++) {
            for (int x=0;x<header.nwidth;x++) {

                if (header.nbitcount == 8) {
                    // Same as row height-y-1, column x, which flips the bottom-up rows.
                    picData[header.nwidth*header.nheight-(header.nwidth*y + header.nwidth-x)] = pallette[imageData[index] & 0xFF];
                    index++;
                }
                else
                {
                    // If start, take byte to work with
                    if (actIndex == 0) {
                        actVal = (imageData[index] & 0xFF);
                        index++;

                        // the last byte of a row only holds the remaining pixels, skip the unused ones
                        if ((x + modulo) >= header.nwidth) {
                            // Example: width 10 at 1 bit has modulo 2 and randomizedIndex 6. At
                            // x=8, six divisions by 2 drop the unused low bits, and actIndex
                            // starts at 6.
                            for (int z = 0; z < randomizedIndex; z++)
                                actVal /= shift;

                            actIndex += randomizedIndex;
                        }
                    }

                    // This resolves to row height-y-1, column (x/typePerByte)*typePerByte +
                    // typePerByte-1-actIndex. The lowest bits go to the rightmost pixel of the
                    // byte's group. In the width-10 example, actIndex 6 writes column 9 and
                    // actIndex 7 writes column 8.
                    picData[header.nwidth*header.nheight -
                                    (header.nwidth*y +
                                     header.nwidth-(x / typePerByte)*typePerByte +
                                     actIndex) + typePerByte - 1] = pallette[actVal & bitmask];
                    actVal /= shift;

                    actIndex++;

                    // After bitNum+1 pixels the byte is used up, so the next pixel fetches a fresh
                    // byte.
                    if (actIndex > bitNum)
                        actIndex = 0;
                }
            }

            // Skips the row padding. actIndex is reset so every row starts on a new byte.
            index += nPad8;
            actIndex = 0;
        }

        return ImageUtil.pixelArrayToImage(picData, header.nwidth, header.nheight);
    }

    private static BufferedImage readMap16(FileInputStream fds, BitmapHeader header) throws IOException {
        fixNsizeimage(header);

        int curindex    = 0;

        // Padding per row comes from the stored image size. A negative value means that size
        // cannot hold the pixels, so the image is rejected.
        int nPad        = header.nsizeimage / header.nheight - header.nwidth*2;
        if (nPad < 0 || ((long) header.nwidth + nPad) * 2L * header.nheight > Integer.MAX_VALUE) {
            System.out.println("Image size not supported: "+header.nsizeimage);
            return null;
        }
        int picData[]   = new int[header.nheight*header.nwidth];

        byte rgbData[] = new byte[(header.nwidth +  nPad) * 2 * header.nheight];

        fds.read(rgbData, 0, (header.nwidth + nPad) * 2 * header.nheight);

        for (int y=0;y<header.nheight;y++) {
            for (int x=0;x<header.nwidth;x++) {
                picData[header.nwidth * (header.nheight - y - 1) + x] = constructInt2(rgbData,curindex);
                curindex += 2;
            }
            curindex += nPad;
        }

        return ImageUtil.pixelArrayToImage(picData, header.nwidth, header.nheight);
    }

    private static BufferedImage readMap24(FileInputStream fds, BitmapHeader header) throws IOException {
        fixNsizeimage(header);

        int curindex = 0;

        // Example: width 10 uses 32-byte rows holding 30 pixel bytes, so nPad is 2.
        int nPad = header.nsizeimage / header.nheight - header.nwidth*3;
        if (nPad < 0 || ((long) header.nwidth + nPad) * 3L * header.nheight > Integer.MAX_VALUE) {
            System.out.println("Image size not supported: "+header.nsizeimage);
            return null;
        }
        int picData[] = new int[header.nheight*header.nwidth];

        byte rgbData[] = new byte[(header.nwidth + nPad) * 3 * header.nheight];

        fds.read(rgbData, 0, (header.nwidth + nPad) * 3 * header.nheight);

        for (int y=0;y<header.nheight;y++) {
            for (int x=0;x<header.nwidth;x++) {
                picData[header.nwidth * (header.nheight - y - 1) + x] = constructInt3(rgbData,curindex);
                curindex += 3;
            }
            curindex += nPad;
        }

        return ImageUtil.pixelArrayToImage(picData, header.nwidth, header.nheight);
    }

    /**
     * 4-byte pixels keep rows aligned, so there is no padding. The fourth byte of each pixel is
     * skipped and alpha is forced to 255.
     */
    private static BufferedImage readMap32(FileInputStream fds, BitmapHeader header) throws IOException {
        int curindex = 0;

        int picData[] = new int[header.nheight*header.nwidth];

        byte rgbData[] = new byte[header.nwidth*4 * header.nheight];

        fds.read(rgbData, 0, header.nwidth*4 * header.nheight);

        for (int y=0;y<header.nheight;y++) {
            for (int x=0;x<header.nwidth;x++) {
                picData[header.nwidth * (header.nheight - y - 1) + x] = constructInt3(rgbData,curindex);
                curindex += 4;
            }
        }

        return ImageUtil.pixelArrayToImage(picData, header.nwidth, header.nheight);
    }

    /**
     * The two strings are joined directly, so path must end with a separator.
     */
    public static Image load(String path, String fileName) {
        return load(path+fileName);
    }

    public static BufferedImage load(String filnavn) {
        try (FileInputStream fds = new FileInputStream(filnavn)) {
            return read(fds);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

}
