/*
 * addCorner resolves a corner size against the shape's bounds and passes the resulting length to
 * addEdge, so addCorner depends on a subclass overriding addEdge.
 */
package shape;

import com.google.android.material.shape.CornerSize;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.google.android.material.shape.ShapePath;

public class ShapePathBuilder {

	public void addCorner(@NonNull ShapePath path, float angle, float interpolation,
						  @NonNull RectF bounds, @NonNull CornerSize size) {
		float cornerSize = size.getCornerSize(bounds);
		addEdge(path, angle, interpolation, cornerSize);
	}

	// Expected to be overridden; the base implementation throws.
	public void addEdge(@NonNull ShapePath path, float angle, float interpolation,
						float length) {
		throw null;
	}
}
