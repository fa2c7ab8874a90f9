/*
 * Gathers font file paths as string constants so other code refers to a font by name rather than
 * repeating its path. Icon ties each of its glyphs to one of the two symbol fonts at the top, and
 * the text fonts follow in groups by family and width. Every value is a relative path under a
 * fonts folder. Nothing here loads a file or checks that it exists.
 */
package com.garrero.jimmysbackyardbbq.config;

public class CustomFonts {

    /**
     * Icon uses only these two, so a new icon's font must be one of them or a new constant.
     */
    public static final String GIZMO                          = "fonts/ss-gizmo.otf";
    public static final String PIKA                           = "fonts/ss-pika.otf";

    /**
     * The compressed group runs from light through extra bold, and the other groups skip some
     * weights.
     */
    public static final String BERNINOSANS_COMPRESSED_LIGHT   = "fonts/BerninoSans-CompressedLight.otf";
    public static final String BERNINOSANS_COMPRESSED_REGULAR = "fonts/BerninoSans-CompressedRegular.otf";
    public static final String BERNINOSANS_COMPRESSED_SEMI_BOLD  = "fonts/BerninoSans-CompressedSemibold.otf";
    public static final String BERNINOSANS_COMPRESSED_BOLD    = "fonts/BerninoSans-CompressedBold.otf";
    public static final String BERNINOSANS_COMPRESSED_EXTRA_BOLD = "fonts/BerninoSans-CompressedExtrabold.otf";

    public static final String BERNINOSANS_CONDENSED_REGULAR    = "fonts/BerninoSans-CondensedRegular.otf";
    public static final String BERNINOSANS_CONDENSED_SEMIBOLD   = "fonts/BerninoSans-CondensedSemibold.otf";
    public static final String BERNINOSANS_CONDENSED_BOLD   = "fonts/BerninoSans-CondensedBold.otf";
    public static final String BERNINOSANS_CONDENSED_EXTRA_BOLD = "fonts/BerninoSans-CondensedExtrabold.otf";

    public static final String BERNINOSANS_NARROW_LIGHT = "fonts/BerninoSans-NarrowLight.otf";
    public static final String BERNINOSANS_NARROW_REGULAR = "fonts/BerninoSans-NarrowRegular.otf";
    public static final String BERNINOSANS_NARROW_BOLD = "fonts/BerninoSans-NarrowBold.otf";

    /**
     * This group's paths use a different family spelling from the ones above, so each constant
     * must stay matched to its own file name.
     */
    public static final String BERNINASANS_COMPRESSED_BOLD = "fonts/BerninaSans-CompressedBold.otf";
    public static final String BERNINASANS_COMPRESSED_SEMI_BOLD = "fonts/BerninaSans-CompressedSemibold.otf";
    public static final String BERNINASANS_COMPRESSED_EXTRA_BOLD = "fonts/BerninaSans-CompressedExtrabold.otf";

    public static final String BERNINASANS_CONDENSED_REGULAR = "fonts/BerninaSans-CondensedRegular.otf";
    public static final String BERNINASANS_CONDENSED_BOLD = "fonts/BerninaSans-CondensedBold.otf";
    public static final String BERNINASANS_CONDENSED_SEMIBOLD = "fonts/BerninaSans-CondensedSemibold.otf";


}
