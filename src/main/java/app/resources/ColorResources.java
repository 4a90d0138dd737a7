/*
 * Holds int constants that name color resources, each a fixed id passed wherever a color resource
 * is expected; notification and text colors come first, then a separate viewfinder group.
 */
package app.resources;

public final class ColorResources {

	public static final int notification_action_color_filter = 0x7f06014b;
	public static final int notification_icon_bg_color = 0x7f06014c;
	public static final int notification_material_background_media_default_color = 0x7f06014d;
	public static final int primary_text_default_material_dark = 0x7f060154;
	public static final int ripple_material_light = 0x7f06016d;
	public static final int secondary_text_default_material_dark = 0x7f06016f;
	public static final int secondary_text_default_material_light = 0x7f060170;

	/**
	 * The three viewfinder ids are consecutive, in the order border, laser, mask.
	 */
	public static final int viewfinder_border = 0x7f0601c8;
	public static final int viewfinder_laser = 0x7f0601c9;
	public static final int viewfinder_mask = 0x7f0601ca;
}
