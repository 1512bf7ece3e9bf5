package model;

/**
 * One styled part of a text built by SpinnerUtils.buildSpannable: the text, its colour resource
 * and whether it is bold.
 */
public class SpanText {

	private final String text;
	private final int colorRes;
	private final boolean bold;

	public SpanText(String text, int colorRes, boolean bold) {
		this.text = text;
		this.colorRes = colorRes;
		this.bold = bold;
	}

	public String getText() {
		return text;
	}

	public int getColorRes() {
		return colorRes;
	}

	public boolean isBold() {
		return bold;
	}
}
