/*
 * Holds QR encoding options: error correction level, margin and character encoding, each possibly
 * null. The Builder collects them in any order, and build() passes on whatever was set, leaving
 * unset options null.
 */
package org.synonor.padlock.util.qrcode;

import org.synonor.padlock.util.qrcode.core.ErrorCorrectionLevel;

public class EncodingHints
{
	public static class Builder 
	{
		private String fEncoding;
		private ErrorCorrectionLevel fLevel;
		/**
		 * Integer rather than int, so an unset margin stays null.
		 */
		private Integer fMargin;

		public Builder errorCorrectionLevel(ErrorCorrectionLevel level)
		{
			fLevel = level;
			return this;
		}

		public Builder margin(Integer margin)
		{
			fMargin = margin;
			return this;
		}

		public Builder encoding(String encoding)
		{
			fEncoding = encoding;
			return this;
		}

		public EncodingHints build()
		{
			return new EncodingHints(fLevel, fMargin, fEncoding);
		}
	}

	public final ErrorCorrectionLevel level;
	public final Integer margin;
	public final String encoding;

	public EncodingHints(ErrorCorrectionLevel level, Integer margin, String encoding)
	{
		this.level = level;
		this.margin = margin;
		this.encoding = encoding;
	}
}
