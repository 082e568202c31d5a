/*
 * Stand-in for the support library's MediaRouteSelector (mediarouter-v7 is not served): a plain
 * list of the control categories that routes must support.
 */
package android.support.v7.media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaRouteSelector {
	private final List<String> mControlCategories;

	private MediaRouteSelector(List<String> controlCategories) {
		mControlCategories = Collections.unmodifiableList(new ArrayList<String>(controlCategories));
	}

	public static final class Builder {
		private final List<String> mCategories = new ArrayList<String>();

		public Builder() {
		}

		public Builder addControlCategory(String category) {
			if (category == null) {
				throw new IllegalArgumentException("category must not be null");
			}
			if (!mCategories.contains(category)) {
				mCategories.add(category);
			}
			return this;
		}

		public MediaRouteSelector build() {
			return new MediaRouteSelector(mCategories);
		}
	}
}
