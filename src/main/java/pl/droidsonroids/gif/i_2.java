/*
 * Pairs two arrays of attribute ids with int constants that give each attribute's position in its
 * array.
 */
package pl.droidsonroids.gif;

public final class i_2 {
    public static final int GifTextureView_gifSource = 0x00000000;
    public static final int GifTextureView_isOpaque = 0x00000001;
    /**
     * GifTextureView_gifSource (0) and GifTextureView_isOpaque (1) index into this array, so
     * reordering its entries means changing those constants too.
     */
    public static final int[] GifTextureView = {
            R.attr.gifSource, R.attr.isOpaque
    };
    public static final int GifView_freezesAnimation = 0x00000000;
    public static final int GifView_loopCount = 0x00000001;
    /**
     * Same layout: index 0 reads freezesAnimation and index 1 reads loopCount.
     */
    public static final int[] GifView = {
            R.attr.freezesAnimation, R.attr.loopCount
    };
}
