// Stand-in for ML Kit's pose detector: ML Kit pose detection is not served and no served package replaces its
// model. This detector finds landmark type t (0..32) at the centre of the pixels whose colour is exactly
// rgb(255, t, 255); a colour that is absent is a landmark that is absent. Positions are in the upright image,
// as ML Kit gives them (the image turned by its rotation). Detection runs on the options' executor.
package com.google.mlkit.vision.pose;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.Image;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.odml.image.BitmapExtractor;
import com.google.android.odml.image.MediaImageExtractor;
import com.google.android.odml.image.MlImage;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.pose.defaults.PoseDetectorOptions;
import java.io.Closeable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public final class PoseDetector implements Closeable {
  private static final int LANDMARK_COUNT = 33;
  private final PoseDetectorOptions mOptions;

  PoseDetector(PoseDetectorOptions options) {
    mOptions = options;
  }

  public Task<Pose> process(InputImage image) {
    return Tasks.call(mOptions.getExecutor(), () -> image.getBitmapInternal() != null
        ? detect(image.getBitmapInternal(), image.getRotationDegrees())
        : detect(image.getMediaImage(), image.getRotationDegrees()));
  }

  public Task<Pose> process(MlImage image) {
    return Tasks.call(mOptions.getExecutor(), () ->
        image.getContainedImageProperties().get(0).getStorageType() == MlImage.STORAGE_TYPE_BITMAP
            ? detect(BitmapExtractor.extract(image), image.getRotation())
            : detect(MediaImageExtractor.extract(image), image.getRotation()));
  }

  @Override
  public void close() {}

  private static Pose detect(Bitmap bitmap, int rotation) {
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int[] pixels = new int[width * height];
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    return detect(pixels, width, height, rotation);
  }

  /** Reads an RGBA_8888 media image. */
  private static Pose detect(Image image, int rotation) {
    int width = image.getWidth();
    int height = image.getHeight();
    Image.Plane plane = image.getPlanes()[0];
    ByteBuffer buffer = plane.getBuffer();
    int[] pixels = new int[width * height];
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        int at = y * plane.getRowStride() + x * plane.getPixelStride();
        pixels[y * width + x] =
            (buffer.get(at) & 0xff) << 16 | (buffer.get(at + 1) & 0xff) << 8 | (buffer.get(at + 2) & 0xff);
      }
    }
    return detect(pixels, width, height, rotation);
  }

  private static Pose detect(int[] pixels, int width, int height, int rotation) {
    float[] sumX = new float[LANDMARK_COUNT];
    float[] sumY = new float[LANDMARK_COUNT];
    int[] count = new int[LANDMARK_COUNT];
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        int rgb = pixels[y * width + x] & 0xffffff;
        int type = (rgb >> 8) & 0xff;
        if ((rgb & 0xff00ff) == 0xff00ff && type < LANDMARK_COUNT) {
          sumX[type] += x;
          sumY[type] += y;
          count[type]++;
        }
      }
    }
    List<PoseLandmark> landmarks = new ArrayList<>();
    for (int type = 0; type < LANDMARK_COUNT; type++) {
      if (count[type] == 0) continue;
      float x = sumX[type] / count[type];
      float y = sumY[type] / count[type];
      PointF upright;
      switch (rotation) {
        case 90: upright = new PointF(height - 1 - y, x); break;
        case 180: upright = new PointF(width - 1 - x, height - 1 - y); break;
        case 270: upright = new PointF(y, width - 1 - x); break;
        default: upright = new PointF(x, y);
      }
      landmarks.add(new PoseLandmark(type, upright, 1f));
    }
    return new Pose(landmarks);
  }
}
