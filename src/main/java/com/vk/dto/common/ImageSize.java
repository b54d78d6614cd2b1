/*
 * Describes one image variant by URL, pixel dimensions, a one-letter size type and a padding flag.
 * It can be built directly, from JSON or from a Serializer stream, and written back out with
 * toJson or writeToParcel. Sizes sort by pixel area, but equality and hashing use only the source
 * URL, so two variants with the same URL and different dimensions are equal.
 */
package com.vk.dto.common;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vk.core.serialize.JSONSerialize;
import com.vk.core.serialize.Serializer;
import com.vk.log.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One size variant of an image: its url, dimensions, size type letter and padding flag.
 */
public class ImageSize extends Serializer.StreamParcelableAdapter implements Comparable<ImageSize>, JSONSerialize {
	/**
	 * A shared placeholder with an empty URL and 1x1 dimensions, so area and aspectRatio give 1
	 * instead of zero.
	 */
	public static final ImageSize EMPTY = new ImageSize("", 1, 1, 'm');
	private final String sourceUrl;
	private final int height;
	private final int width;
	/**
	 * Size type letter, see {@link #sizeTypeFor(int, int)}.
	 */
	private final char type;
	private final boolean withPadding;
	public final String url;

	/**
	 * Rebuilds instances through the Serializer constructor, which reads fields in the same order
	 * writeToParcel writes them.
	 */
	public static final Serializer.Creator<ImageSize> CREATOR = new Serializer.Creator<ImageSize>() {
		@Override
		public ImageSize createFromSerializer(@NonNull Serializer serializer) {
			return new ImageSize(serializer);
		}

		@Override
		public ImageSize[] newArray(int i) {
			return new ImageSize[i];
		}
	};

	public static final char[] TYPES = new char[]{'s', 'm', 'x', 'y', 'z', 'w'};

	public ImageSize(Serializer serializer) {
		// Java evaluates arguments left to right, so the reads run in the order url, width,
		// height, type, padding, matching writeToParcel.
		this(serializer.readString(), serializer.readInt(), serializer.readInt(), serializer.readChar(), serializer.readBoolean());
	}

	public ImageSize(String url, int width, int height) {
		// The type letter is derived from the dimensions, e.g. 600x400 gives max 600 and 'x'.
		this(url, width, height, sizeTypeFor(width, height), false);
	}

	public ImageSize(String url, int width, int height, char type) {
		this(url, width, height, type, false);
	}

	public ImageSize(String url, int width, int height, char type, boolean withPadding) {
		sourceUrl = url;
		this.url = url;
		this.width = width;
		this.height = height;
		this.type = type;
		this.withPadding = withPadding;
	}

	public ImageSize(JSONObject o) throws JSONException {
		this(o, null);
	}

	public ImageSize(JSONObject o, @Nullable String prefix) throws JSONException {
		// A null or empty prefix becomes "", so the stored URL is just the JSON value.
		prefix = TextUtils.isEmpty(prefix) ? "" : prefix;

		// "url" wins when both keys exist; if neither exists, getString throws JSONException.
		String key = o.has("url") ? "url" : "src";
		sourceUrl = url = prefix + o.getString(key);

		int dw = o.optInt("width", 135);
		int iw = o.optInt("height", 100);
		// Missing or non-positive dimensions fall back to 135x100.
		width = dw > 0 ? dw : 135;
		height = iw > 0 ? iw : 100;
		withPadding = o.optInt("with_padding") == 1;

		char type;
		if (o.has("type")) {
			type = o.getString("type").charAt(0);
		} else {
			// The letter comes from the raw values dw and iw rather than the corrected fields;
			// with both keys missing that is 135x100, max 135, giving 'p'.
			type = sizeTypeFor(dw, iw);
		}
		this.type = type;
	}

	/**
	 * Picks the size type letter by the larger side of the image.
	 */
	public static char sizeTypeFor(int w, int h) {
		// Only the larger side counts, so 100x700 and 700x100 both give 'y'; each bound is
		// inclusive, e.g. exactly 75 is 's' and 76 is 'm'.
		int max = Math.max(w, h);
		char type;
		if (max == 0) {
			type = '0';
		} else if (max <= 75) {
			type = 's';
		} else if (max <= 130) {
			type = 'm';
		} else if (max <= 200) {
			type = 'p';
		} else if (max <= 320) {
			type = 'q';
		} else if (max <= 510) {
			type = 'r';
		} else if (max <= 604) {
			type = 'x';
		} else if (max <= 807) {
			type = 'y';
		} else if (max <= 1080) {
			type = 'z';
		} else {
			type = 'w';
		}
		return type;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public char getType() {
		return type;
	}

	public int area() {
		return width * height;
	}

	@Override
	public int compareTo(@NonNull ImageSize size) {
		int area = area();
		int sizeArea = size.area();
		// Larger area sorts later; equal areas compare as 0 even when the URLs differ.
		return area > sizeArea ? 1 : (area < sizeArea ? -1 : 0);
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("ImageSize{");
		sb.append("url='").append(sourceUrl).append('\'');
		sb.append(", height=").append(height);
		sb.append(", width=").append(width);
		sb.append(", type=").append(type);
		sb.append(", withPadding=").append(withPadding);
		sb.append('}');
		return sb.toString();
	}

	public float aspectRatio() {
		// Multiplying by 1.0f forces float division, e.g. 135x100 gives 1.35 rather than 1.
		return 1.0f * width / height;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	boolean isWithPadding() {
		return withPadding;
	}

	@Override
	public JSONObject toJson() {
		JSONObject o = new JSONObject();
		try {
			o.put("url", sourceUrl);
			o.put("width", width);
			o.put("height", height);
			o.put("type", String.valueOf(type));
			o.put("with_padding", withPadding);
		} catch (JSONException e) {
			L.error(e);
		}
		return o;
	}

	@Override
	public void writeToParcel(@NonNull Serializer serializer) {
		serializer.writeString(sourceUrl);
		serializer.writeInt(width);
		serializer.writeInt(height);
		serializer.writeChar(type);
		serializer.writeBoolean(withPadding);
	}

	@Nullable
	public static ImageSize fromUrl(@Nullable String url) {
		// 130 falls in the 'm' band of sizeTypeFor, so the fixed letter agrees with the fixed
		// size.
		return url == null ? null : new ImageSize(url, 130, 130, 'm');
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ImageSize)) return false;
		// Two instances with null URLs count as equal.
		if (sourceUrl == null) return ((ImageSize) obj).sourceUrl == null;
		return sourceUrl.equals(((ImageSize) obj).sourceUrl);
	}

	@Override
	public int hashCode() {
		// Uses the same single field as equals, so equal objects hash alike.
		return sourceUrl == null ? 0 : sourceUrl.hashCode();
	}
}
