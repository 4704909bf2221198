/*
 * Reads one shape path from JSON into a ShapeData made of a start point and a list of cubic
 * segments. The value may be wrapped in an array; its object holds a closed flag "c", vertices
 * "v", and in and out tangents "i" and "o". Tangents are relative to their vertex and are scaled
 * together with the points. Each segment's control points are made absolute by adding a tangent to
 * its vertex, and the shared INSTANCE keeps no state between calls.
 */
package unnamed;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import com.airbnb.lottie.parser.moshi.JsonReader;

public final class ShapePathParser implements ValueGetter {
  public static final ShapePathParser INSTANCE = new ShapePathParser();
  /**
   * The order of these names fixes the indices that selectName returns below: 0 for c, 1 for v, 2
   * for i and 3 for o.
   */
  public static final JsonReader.Options PATH_NAMES = JsonReader.Options.of("c", "v", "i", "o");

  @Override
  public Object getValue(JsonReader reader, float scale) {
    // The optional surrounding array is entered here and closed after the object, so both wrapped
    // and bare objects parse.
    if (reader.peek() == JsonReader.Token.BEGIN_ARRAY) {
      reader.beginArray();
    }

    boolean closed = false;
    List<PointF> pointsArray = null;
    List<PointF> inTangents = null;
    List<PointF> outTangents = null;

    reader.beginObject();
    while (reader.hasNext()) {
      switch (reader.selectName(PATH_NAMES)) {
        case 0:
          closed = reader.nextBoolean();
          break;
        case 1:
          pointsArray = JsonPointUtils.readPoints(reader, scale);
          break;
        case 2:
          inTangents = JsonPointUtils.readPoints(reader, scale);
          break;
        case 3:
          outTangents = JsonPointUtils.readPoints(reader, scale);
          break;
        default:
          reader.skipName();
          reader.skipValue();
      }
    }
    reader.endObject();

    if (reader.peek() == JsonReader.Token.END_ARRAY) {
      reader.endArray();
    }

    // All three lists are required even for an empty shape. The tangent lists are read at the same
    // indices as the vertices, so each must hold at least as many entries as "v".
    if (pointsArray == null || inTangents == null || outTangents == null) {
      throw new IllegalArgumentException("Shape data was missing information.");
    }

    if (pointsArray.isEmpty()) {
      return new ShapeData(new PointF(), false, Collections.emptyList());
    }

    int length = pointsArray.size();
    PointF initialPoint = pointsArray.get(0);
    List<PointTriple> points = new ArrayList<>(length);
    // Segment i runs from vertex i-1 to vertex i. Example: vertex (0,0) with out tangent (1,0),
    // followed by vertex (10,0) with in tangent (-1,0), gives control points (1,0) and (9,0).
    for (int i = 1; i < length; i++) {
      PointF vertex = pointsArray.get(i);
      PointF previousVertex = pointsArray.get(i - 1);

      PointF cp1 = outTangents.get(i - 1);
      PointF cp2 = inTangents.get(i);

      PointF shapeCp1 = addPoints(previousVertex, cp1);
      PointF shapeCp2 = addPoints(vertex, cp2);
      points.add(new PointTriple(shapeCp1, shapeCp2, vertex));
    }
    // A closed path gets one more segment from the last vertex back to the first, so n vertices
    // give n segments when closed and n-1 when open.
    if (closed) {
      PointF vertex = pointsArray.get(0);
      PointF previousVertex = pointsArray.get(length - 1);

      PointF cp1 = outTangents.get(length - 1);
      PointF cp2 = inTangents.get(0);

      PointF shapeCp1 = addPoints(previousVertex, cp1);
      PointF shapeCp2 = addPoints(vertex, cp2);
      points.add(new PointTriple(shapeCp1, shapeCp2, vertex));
    }

    return new ShapeData(initialPoint, closed, points);
  }

  private static PointF addPoints(PointF p1, PointF p2) {
    return new PointF(p1.x + p2.x, p1.y + p2.y);
  }
}
