/*
 * Sharpens a bitmap with a RenderScript 3x3 or 5x5 convolution. filterBitmap picks a size tier and
 * kernel size from the pixel count, then hands the bitmap to the superclass apply. applyParams
 * leads to applySharpen, which rebuilds the coefficients with updateKernel and runs the chosen
 * intrinsic from the host's bitmap allocation into its typed allocation. useLargeKernel and
 * sizeTier are shared state set per bitmap. onSetup must have created the intrinsic matching
 * useLargeKernel before the kernel is set or run.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.ScriptIntrinsicConvolve3x3;
import android.renderscript.ScriptIntrinsicConvolve5x5;

import com.fenvaro.photos.imagefilters.params.BaseParams;
import com.fenvaro.photos.imagefilters.params.NamedParams;
import com.fenvaro.photos.imagefilters.params.SharpenParams;
import com.fenvaro.photos.imagefilters.render.Host;

public class SharpenFilter extends RenderScriptFilter {

  private boolean useLargeKernel = false;

  /**
   * Tier 0, 1 or 2, set by filterBitmap; only tier 1 changes the kernel maths, while tier 2
   * differs only by using the 5x5 kernel.
   */
  private int sizeTier = 0;

  private ScriptIntrinsicConvolve3x3 convolve3x3;
  private ScriptIntrinsicConvolve5x5 convolve5x5;

  SharpenFilter(Host config) {
    super(config);
  }

  /**
   * Kernel strength is amount times radius over 100. For example, radius 2 and amount 50 give 1.0,
   * so a 3x3 kernel has centre 9 and eight weights of -1. Tier 1 folds radius into amount and
   * fixes radius at 1.2, so the same input gives 100 * 1.2 / 100 = 1.2.
   */
  private void updateKernel(SharpenParams params) {
    float radius = params.getRadius();
    float scale = params.getAmount();
    if (sizeTier == 1) {
      scale *= radius;
      radius = 1.2f;
    }
    float kernelScale = scale * radius / 100.0f;

    int matsize = useLargeKernel ? 25 : 9;
    float[] sharpen = new float[matsize];

    // Centre weight balances the negative neighbours so the kernel sums to 1
    for (int i = 0; i < sharpen.length; i++) {
      // The centre index is 4 for a 3x3 kernel and 12 for a 5x5 kernel.
      if (i == (matsize - 1) / 2) {
        sharpen[i] = 1 + (matsize - 1) * kernelScale;
      } else {
        sharpen[i] = -kernelScale;
      }
    }

    if (useLargeKernel)
      convolve5x5.setCoefficients(sharpen);
    else
      convolve3x3.setCoefficients(sharpen);
  }

  @Override
  public Bitmap apply(Bitmap input, BaseParams params) {
    this.filterBitmap(input, (SharpenParams) params);
    return input;
  }

  @Override
  public String getName() {
    return "Sharpen";
  }

  @Override
  protected void onAllocationReady(Allocation allocation) {}

  @Override
  protected void onSetup(float radius, int renderMode) {
    // Each intrinsic is created once and kept, so switching kernel size later creates the other
    // one alongside it.
    if (useLargeKernel) {
      if (convolve5x5 == null) {
        convolve5x5 =
            ScriptIntrinsicConvolve5x5.create(
                host.getRenderScript(), Element.U8_4(host.getRenderScript()));
      }
    } else {
      if (convolve3x3 == null) {
        convolve3x3 =
            ScriptIntrinsicConvolve3x3.create(
                host.getRenderScript(), Element.U8_4(host.getRenderScript()));
      }
    }
  }

  @Override
  protected void onRelease() {}

  @Override
  protected void applyParams(BaseParams params) {
    applySharpen((SharpenParams) params);
  }

  public Bitmap filterBitmap(Bitmap bitmap, SharpenParams params) {
    // A null bitmap keeps the previous tier and kernel size and is still passed on to the
    // superclass.
    if (bitmap != null) {
      int width = bitmap.getWidth();
      int height = bitmap.getHeight();

      // HD is 3,686,400 pixels. For example, 4000x3000 (12,000,000) is tier 1 with a 3x3 kernel,
      // and 6000x4000 (24,000,000) is tier 2 with a 5x5 kernel.
      final int HD = 2560 * 1440;

      int chipPerf = width * height;

      // Kernel size and strength depend on the pixel count
      if (chipPerf > 16000000) {
        sizeTier = 2;
        useLargeKernel = true;
      } else if (chipPerf > HD) {
        sizeTier = 1;
        useLargeKernel = false;
      } else {
        sizeTier = 0;
        useLargeKernel = false;
      }
    }

    super.apply(bitmap, params);
    return bitmap;
  }

  protected void applySharpen(SharpenParams params) {
    // A null params object skips the pass, leaving the output allocation as it was.
    if (params == null) {
      return;
    }

    updateKernel(params);

    Allocation in = host.getBitmapAllocation();
    Allocation out = host.getTypedAllocation();

    if (useLargeKernel) {
      convolve5x5.setInput(in);
      convolve5x5.forEach(out);
    } else {
      convolve3x3.setInput(in);
      convolve3x3.forEach(out);
    }
  }

  /**
   * Registry metadata: the key "SHARPEN", name and icon resources, and the default parameters from
   * createParams.
   */
  static class SharpenFilterInfo implements FilterInfo<SharpenParams> {

    @Override
    public Class<? extends ImageFilter> getFilterClass() {
      return SharpenFilter.class;
    }

    @Override
    public int getNameResId() {
      return ResIdsSecondary.sharpenName;
    }

    @Override
    public int getIconResId() {
      return ResIdsPrimary.sharpenIcon;
    }

    @Override
    public String getKey() {
      return "SHARPEN";
    }

    @Override
    public SharpenParams createParams() {
      return new NamedParams("SHARPEN", 0, 0, 100);
    }
  }
}
