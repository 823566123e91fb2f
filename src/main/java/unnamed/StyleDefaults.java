package unnamed;

/**
 * Default values to be used throughout the application-code,
 * to ensure a similar look and feel for all views and screens.
 */
public final class StyleDefaults {
	private static AbstractTheme p = AbsFactory.createInstance();

	public static FontCache2 titleFont =               FontCache2.getFont(0, 0);
	public static int titleColor =                     -14540254;
	public static int titleTextColor =                 -1;
	public static int titleBorderColor =               -16777216;
	public static GradientPaint titleGradient =        new GradientPaint(-6710887, -16777216);
	public static GradientPaint titleFocusedGradient = new GradientPaint(p.getBorderColor(), p.getErrorColor());
	public static GradientPaint titlePressedGradient = new GradientPaint(p.getErrorColor(), p.getErrorColor());
	public static int barTextColor =                   -1;
	public static GradientPaint barColors =            new GradientPaint(-1381398, -7500403);
	public static GradientPaint barFocusedColors =     new GradientPaint(p.getDimColor(), p.getDisabledColor());
	public static GradientPaint barPressedColors =     new GradientPaint(p.getDisabledColor(), p.getDisabledColor());
	public static int barBorderColor =                 -16777216;
	public static FontCache2 headerFont =              FontCache2.getFont(1, 16);
	public static int headerTextColor =                -1;
	public static int headerDimColor =                 -8355712;
	public static int headerBorderColor =              -16777216;
	public static FontCache2 listFont =                FontCache2.getFont(0, 8);
	public static int listSeparatorColor =             -3355444;
	public static int listTextColor =                  -1;
	public static int headerSpaceWidth =               headerFont.spaceWidth;
	public static int gapSize =                        10;
	public static int lightBack =                      -1710619;
	public static int itemTextColor =                  -1;
	public static int itemBorderColor =                -16777216;
	public static FontCache2 itemFont =                FontCache2.getFont(1, 16);
	public static int itemDimColor =                   -8355712;
	public static int itemPadding =                    4;
	public static FontCache2 labelFont =               FontCache2.getFont(0, 0);
	public static int labelHalfHeight =                labelFont.inkHeight >> 1;
	public static FontCache2 selectionFont =           FontCache2.getFont(1, 0);
	public static int accentColor =                    -5065292;
	public static int selectionBorderColor =           -16777216;
	public static GradientPaint selectedColors =       new GradientPaint(-1841692, -9868182);
	public static GradientPaint unselectedColors =     new GradientPaint(-9868182, -1841692);
	public static FontCache2 buttonFont =              FontCache2.getFont(1, 0);
	public static int buttonBorderColor =              -16777216;
	public static int buttonDimColor =                 -8355712;
	public static int buttonTextColor =                -1;
	public static int buttonColor =                    p.getTextColor();
	public static int buttonInset =                    3;
	public static int buttonPaddingX =                 4;
	public static int buttonPaddingY =                 4;
	public static int buttonFocusColor =               p.getFocusColor();
	public static int buttonPressedColor =             p.getShadowColor();
	public static FontCache2 menuFont =                FontCache2.getFont(0, 0);
	public static FontCache2 menuSmallFont =           FontCache2.getFont(0, 8);
	public static FontCache2 hintFont =                FontCache2.getFont(0, 8);
	public static int menuTextColor =                  -1;
	public static int hintTextColor =                  -1;
	public static FontCache2 tabFont =                 FontCache2.getFont(1, 0);
	public static int tabDoubleSpaceWidth =            tabFont.spaceWidth << 1;
	public static int tabHalfHeight =                  tabFont.inkHeight >> 1;
	public static FontCache2 smallFont =               FontCache2.getFont(0, 8);
	public static int smallDoubleSpaceWidth =          smallFont.spaceWidth << 1;
	public static int smallHalfHeight =                smallFont.inkHeight >> 1;
	public static int fillColor =                      p.getFillColor();
	public static int dialogBorderColor =              -16777216;
	public static int dialogTextColor =                -1;
	public static int dialogDimColor =                 -6710887;
	public static int dialogGrayColor =                -8355712;
	public static int errorColor =                     -65536;
	public static FontCache2 textFont =                FontCache2.getFont(0, 0);
	public static FontCache2 italicFont =              FontCache2.getFont(2, 0);
	public static int textSpaceWidth =                 textFont.spaceWidth;
	public static FontCache2 linkFont =                FontCache2.getFont(4, 0);
	public static int linkTextColor =                  -1;
	public static int linkDimColor =                   -6710887;
	public static int inputBackgroundColor =           -1;
	public static int inputTextColor =                 -16777216;
	public static int inputBorderColor =               -8355712;
	public static FontCache2 inputFont =               FontCache2.getFont(0, 0);
	public static int inputDoubleSpaceWidth =          inputFont.spaceWidth << 1;
}
