/*
 * Groups Lottie shape contents under an optional transform. It builds child contents from the
 * group's models, then serves bounds, a combined path, key-path resolution and drawing by walking
 * the children with the group matrix applied. The matrix, path and rect fields are shared scratch
 * state, so getBounds, getPath and draw overwrite each other's matrix and must not run
 * concurrently. Updates from the transform's animations invalidate the drawable through
 * onValueChanged.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;
import com.airbnb.lottie.animation.content.Content;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.model.animatable.AnimatableTransform;

public final class ShapeGroup implements DrawableContent, PathProvider, BaseKeyframeAnimation.AnimationListener, BluetoothEventListener {
	/**
	 * Scratch matrix, rebuilt at the start of getBounds, getPath and draw.
	 */
	public final Matrix matrix = new Matrix();
	public final Path path = new Path();
	public final RectF tmpBounds = new RectF();
	public final String name;
	public final boolean hidden;
	public final List<Content> contents;
	public final LottieDrawable drawable;
	/**
	 * Paint that only carries alpha for the offscreen layer.
	 */
	public final XfermodePaint paint = new XfermodePaint();
	public final RectF bounds = new RectF();
	/**
	 * Filled lazily by getShapeContents and never rebuilt afterwards.
	 */
	public ArrayList<PathProvider> contentsCache;
	public AnimatableTransform transform;

	public ShapeGroup(LottieDrawable lottieDrawable, BaseLayer baseLayer, ShapeGroupData group) {
		PathMotionSpec animatableTransform = null;
		String s = group.name;
		final List<ActionFactory> list = group.items;
		ArrayList<Content> contentList = new ArrayList<>(list.size());
		// Models whose create returns null produce no content, so contents may be shorter than
		// group.items.
		for (int i = 0; i < list.size(); ++i) {
			Content content = list.get(i).create(lottieDrawable, baseLayer);
			if (content != null) {
				contentList.add(content);
			}
		}
		// Only the first PathMotionSpec among the models becomes the group transform; any later
		// one is ignored here.
		for (int j = 0; j < list.size(); ++j) {
			ActionFactory contentModel = list.get(j);
			if (contentModel instanceof PathMotionSpec) {
				animatableTransform = ((PathMotionSpec) contentModel);
				break;
			}
		}
		this.name = s;
		this.drawable = lottieDrawable;
		this.hidden = group.hidden;
		this.contents = contentList;
		if (animatableTransform != null) {
			this.transform = new AnimatableTransform(animatableTransform);
			// Registers the transform's animations on the layer and listens for their updates,
			// which call onValueChanged.
			this.transform.addAnimationsToLayer(baseLayer);
			this.transform.addUpdateListener(this);
		}
		ArrayList<Reorderable> list3 = new ArrayList<>();
		// Collects Reorderable contents from last to first, and the next loop walks that list
		// backwards, so reorder runs in original list order. Each call gets an iterator positioned
		// at the end of the full content list. For example, contents [A(R), B, C(R)] give list3
		// [C, A], so reorder runs on A, then C.
		for (int k = contentList.size() - 1; k >= 0; --k) {
			Content content2 = contentList.get(k);
			if (content2 instanceof Reorderable) {
				list3.add((Reorderable)content2);
			}
		}
		for (int l = list3.size() - 1; l >= 0; --l) {
			list3.get(l).reorder(contentList.listIterator(contentList.size()));
		}
	}

	/**
	 * Builds from contents that were already created, skipping model conversion. The given list is
	 * stored as is.
	 */
	public ShapeGroup(LottieDrawable lottieDrawable, BaseLayer baseLayer, String name, boolean hidden, ArrayList<Content> contents, PathMotionSpec animatableTransform) {
		this.name = name;
		this.drawable = lottieDrawable;
		this.hidden = hidden;
		this.contents = contents;
		if (animatableTransform != null) {
			this.transform = new AnimatableTransform(animatableTransform);
			this.transform.addAnimationsToLayer(baseLayer);
			this.transform.addUpdateListener(this);
		}
		ArrayList<Reorderable> list = new ArrayList<>();
		for (int i = contents.size() - 1; i >= 0; --i) {
			Content content = contents.get(i);
			if (content instanceof Reorderable) {
				list.add((Reorderable) content);
			}
		}
		for (int j = list.size() - 1; j >= 0; --j) {
			list.get(j).reorder(contents.listIterator(contents.size()));
		}
	}

	@Override
	public void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
		// Computes the group matrix as parent times transform. Using preConcat applies the
		// transform to child coordinates first.
		this.matrix.set(parentMatrix);
		if (this.transform != null) {
			this.matrix.preConcat(this.transform.getMatrix());
		}
		// Each drawable child is given tmpBounds and the result is unioned into outBounds.
		// outBounds is only grown here, never reset, so callers clear it first, as draw does.
		this.tmpBounds.set(0.0f, 0.0f, 0.0f, 0.0f);
		for (int i = this.contents.size() - 1; i >= 0; --i) {
			Content content = this.contents.get(i);
			if (content instanceof DrawableContent) {
				((DrawableContent) content).getBounds(this.tmpBounds, this.matrix, applyParents);
				outBounds.union(this.tmpBounds);
			}
		}
	}

	@Override
	public Path getPath() {
		// The path uses only the group transform, not any parent matrix. A hidden group returns an
		// empty path.
		this.matrix.reset();
		if (this.transform != null) {
			this.matrix.set(this.transform.getMatrix());
		}
		this.path.reset();
		if (this.hidden) {
			return this.path;
		}
		for (int i = this.contents.size() - 1; i >= 0; --i) {
			Content content = this.contents.get(i);
			if (content instanceof PathProvider) {
				this.path.addPath(((PathProvider) content).getPath(), this.matrix);
			}
		}
		return this.path;
	}

	@Override
	public void onValueChanged() {
		this.drawable.invalidateSelf();
	}

	@Override
	public void resolveContents(List<Content> rawList, List<Content> list) {
		// Walks the children from last to first, so each child sees rawList plus the later
		// siblings already added, and receives its earlier siblings as the second list. For
		// children [A, B, C], C gets rawList and [A, B], then B gets rawList+C and [A]. The
		// incoming list argument is not used.
		ArrayList<Content> allContents = new ArrayList<>(rawList.size() + this.contents.size());
		allContents.addAll(rawList);
		for (int i = this.contents.size() - 1; i >= 0; --i) {
			Content content = this.contents.get(i);
			content.resolveContents(allContents, this.contents.subList(0, i));
			allContents.add(content);
		}
	}

	@Override
	public String getName() {
		return this.name;
	}

	public List<PathProvider> getShapeContents() {
		// Built on the first call from PathProvider children only, kept in list order.
		if (this.contentsCache == null) {
			this.contentsCache = new ArrayList<>();
			for (int i = 0; i < this.contents.size(); ++i) {
				Content content = this.contents.get(i);
				if (content instanceof PathProvider) {
					this.contentsCache.add((PathProvider) content);
				}
			}
		}
		return this.contentsCache;
	}

	@Override
	public void onEvent(KeyPath keyPath, int i, ArrayList outArray, KeyPath currentPartialKeyPath) {
		// A group named "__container" is always entered and adds no key of its own. Any other
		// group must fully resolve its name at depth i.
		if (keyPath.fullyResolves(i, this.name) || "__container".equals(this.name)) {
			if (!"__container".equals(this.name)) {
				KeyPath newKeyPath = new KeyPath(currentPartialKeyPath);
				newKeyPath.keys.add(this.name);
				// A matching key adds a copy of the path with this group as its resolved element.
				if (keyPath.matchesKey(i, this.name)) {
					KeyPath resolvedKeyPath = new KeyPath(newKeyPath);
					resolvedKeyPath.resolvedElement = this;
					outArray.add(resolvedKeyPath);
				}
				currentPartialKeyPath = newKeyPath;
			}
			if (keyPath.canDescend(i, this.name)) {
				// Children are searched at depth i plus depthIncrement, using the partial path
				// that now ends with this group's name.
				for (int l = i + keyPath.depthIncrement(i, this.name), m = 0; m < this.contents.size(); ++m) {
					Content content = this.contents.get(m);
					if (content instanceof BluetoothEventListener) {
						((BluetoothEventListener)content).onEvent(keyPath,  l, outArray, currentPartialKeyPath);
					}
				}
			}
		}
	}

	@Override
	public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
		if (this.hidden) {
			return;
		}
		this.matrix.set(parentMatrix);
		if (this.transform != null) {
			this.matrix.preConcat(this.transform.getMatrix());
			// A missing opacity counts as 100. For example, opacity 50 and parentAlpha 200 give
			// 0.5 * 200 / 255 * 255 = 100.
			int opacity = this.transform.opacity == null ? 100 : this.transform.opacity.getValue();
			final float alpha = opacity / 100.0f;
			parentAlpha = (int) (alpha * parentAlpha / 255.0f * 255.0f);
		}

		// mergePathsEnabled is the only switch for offscreen compositing here.
		boolean isSkRenderingEnabled = this.drawable.mergePathsEnabled;

		// draw through an offscreen layer only when two or more drawables share a non-opaque alpha
		boolean isDrawingWithOffscreen = false;
		if (isSkRenderingEnabled) {
			int drawableCount = 0;
			for (int i = 0; i < this.contents.size(); ++i) {
				// Counting stops at the second drawable child. A single drawable child or an
				// opaque alpha of 255 draws directly.
				if (this.contents.get(i) instanceof DrawableContent && ++drawableCount >= 2) {
					if (parentAlpha != 255) {
						isDrawingWithOffscreen = true;
					}
					break;
				}
			}
		}
		if (isDrawingWithOffscreen) {
			this.bounds.set(0.0f, 0.0f, 0.0f, 0.0f);
			// The layer is sized to the group's bounds under the final matrix.
			this.getBounds(this.bounds, this.matrix, true);
			this.paint.setAlpha(parentAlpha);
			PathUtils.saveLayer(canvas, bounds, paint);
		}
		if (isDrawingWithOffscreen) {
			// The layer already carries the alpha, so children draw at 255 and the alpha is not
			// applied twice.
			parentAlpha = 255;
		}
		for (int i = this.contents.size() - 1; i >= 0; --i) {
			Object o = this.contents.get(i);
			if (o instanceof DrawableContent) {
				((DrawableContent)o).draw(canvas, this.matrix, parentAlpha);
			}
		}
		if (isDrawingWithOffscreen) {
			// Pairs with saveLayer so the layer composites with its alpha.
			canvas.restore();
		}
	}

	@Override
	public void onResult(ValueHolder3 property, Object value) {
		// Value callbacks only reach the transform and are dropped when there is none.
		if (this.transform != null) {
			this.transform.applyValueCallback(property, value);
		}
	}
}
