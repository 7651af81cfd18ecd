/*
 * Drives the scene of an animated background drawn with libGDX. It reads user options from
 * Renderer.preferences, loads the chosen background, tints the sky mask and clouds, and every
 * frame positions the sprites for clouds, birds, butterflies, fireflies, balloons and stars.
 * Positions get a parallax shift from smoothed accelerometer values and from the camera's scroll
 * position fX. Most assets and positions are public static fields shared with Renderer and
 * GraphicLoader. The textures and cloud sprites must be assigned before checkSettings or caseLoad
 * runs, and createAnimations must run before any per-frame setter that reads an animation.
 */
package com.obvario.forestwaterfall.free.workers;

import com.obvario.forestwaterfall.free.loaders.GraphicLoader;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;

import java.util.Calendar;
import java.util.TimeZone;

public class Executor
{
	/**
	 * Boxed Booleans stay null until checkSettings fills them, so setSprite, getCurrentTime and
	 * setRotateCamera depend on checkSettings having run first.
	 */
	Boolean bInvertParallax, bSet3dRotation, bOnOffAutoTime, bOpenedAllBackgrounds, bClouds, bBird, bEagle, bEagle2, bBalloons, bBatterfly, bFirefly, bTree, bRainbow, bSetCustomScrolling;

//	Textures
	public static Texture	tBackground, tBackground_0_0, tBackground_1_0, tBackground_2_0_0, tBackground_2_0_1, tBackground_2_0, tBackground_3_0, tBackground_3_1, tBackground_4_0,
			tRainbow, tRainbow_0, tBird, tEagle, tEagle2, tMask, tStarBright, tTree_0, tWaterfall, tPerseids;

//	Sprites
	public static Sprite sBackground, sBackground_0_0, sBackground_1_0, sBackground_2_0, sBackground_2_0_0, sBackground_2_0_1, sBackground_3_0, sBackground_3_1, sBackground_4_0,
						sRainbow, sRainbow_0, sBird, sEagle, sEagle2, sMask, sTree_0, sPerseids, sWaterfall;

//	Animation
	public static Animation	animBird, animEagle, animEagle2, animWaterfall;

//	Variables for calculation and positions
	public static float[] fGravity = new float[3];
	/**
	 * Set by getActualDeviceOrientation to screen height divided by width in portrait and to 1 in
	 * landscape; it scales x positions, sprite widths and scroll limits.
	 */
	public static float   fOrientationFactor = 2f;
	/**
	 * fX is the camera's current x, which setSprite also reads for parallax; fXnew is the target
	 * that setCustomScrolling moves fX toward each frame.
	 */
	float fXold, fX, fXnew, fXtouch, fDeltaX, fDeltaY;
	/**
	 * Two rows of iCloudsCount horizontal offsets; index i is row one and index i + iCloudsCount
	 * is row two.
	 */
	public static float[] fCloudX = new float[6 * 2];
	public static float[] fBallonX = new float[] { 00, 30, 80 };
	public static float   fBirdX_0 = 00f;
	public static float   fEagleX_0 = 00f;
	public static float   fEagle2X_0 = 00f;

//	Variables
	public static int		iDarkness, iStars, iStarFall, iCloudsSpeed;
	public static boolean	bNight = false;
	boolean			bPortrait = true;
	public static boolean	bBirdNeedReverse = false;
	public static boolean	bEagleNeedReverse = false;
	public static boolean	bEagle2NeedReverse = false;
	public boolean	bMusic;
	final float		fAlpha, fAlphaPan;
	float			fXAxis, fYAxis;

//	Clouds
	public static int		iCloudsCount = 6;
	/**
	 * Eight slots, but setClouds and dispose only touch the first iCloudsCount.
	 */
	public static Texture[] tClouds = new Texture[8];
	/**
	 * Sized from iCloudsCount when the class loads, so changing iCloudsCount later does not resize
	 * this array.
	 */
	public static Sprite[]	sClouds = new Sprite[iCloudsCount * 2];

//	Ballons
	public static int		iBallonsCount = 3;
	public static Texture[] tBallons = new Texture[8];
	public static Sprite[]	sBallons = new Sprite[8];

//	Batterflies
	public static int		iBatterflyCount = 8;
	public static Texture[] tBatterfly = new Texture[8];
	public static Sprite[]	sBatterfly = new Sprite[8];
	public static Animation[] animBatterfly = new Animation[8];
	public static float[]	fBatterflyX = new float[8];
	public static float[]	fBatterflyY = new float[8];
	public static boolean[] bBatterflyNeedReverse = new boolean[8];
	/**
	 * Per-butterfly value in [0, 1) drawn once in createAnimations; it sets speed, path, turn
	 * points and frame rate.
	 */
	public static float[]	fBatteflyRandom = new float[8];

//	Fireflies
	public static int		iFireflyCount = 100;
//	Use sprite of stars
	public static Sprite[]	sFirefly = new Sprite[iFireflyCount];
	/**
	 * Per-frame oscillation offsets, recomputed from time in setFirefly rather than accumulated.
	 */
	public static float[]	fFireflyX = new float[iFireflyCount];
	public static float[]	fFireflyY = new float[iFireflyCount];
	/**
	 * Values in [0.25, 1); setFirefly pairs entry i with entry iFireflyCount-i-1 so each firefly
	 * mixes two values.
	 */
	public static float[]	fFireflyRandom = new float[iFireflyCount];
	/**
	 * Elapsed time divided by 4, which slows the firefly sine motion.
	 */
	public static double	 		timeLapse = 0;

//	Backgrounds
	float fPanX = 0f;
	float fPanY;
	/**
	 * The defaults of the next two fields are replaced by setCustomScrolling whenever sScrollSpeed
	 * is "0", "1" or "2".
	 */
	public static float 	fCameraShift = 3f;
	public static float 			fXScrollSpeed = 32f;
	public static float 			fShiftScroll = 256f;
	boolean 				bPanStopX = true;

	/**
	 * Sizes of the eight edge sprites built by getTextureMirror, in the same index order as the
	 * sprite arrays below.
	 */
	public static float[] 	fBackround_sX = new float[8], fBackround_sY = new float[8];

	public static float[] 	fBackround_0_0_sX =			new float[8], fBackround_0_0_sY = new float[8];

	public static float[] 	fBackround_1_0_sX =			new float[8], fBackround_1_0_sY = new float[8];

	public static float[] 	fBackround_3_0_sX =			new float[8], fBackround_3_0_sY = new float[8];

	public static float[] 	fBackround_3_1_sX =			new float[8], fBackround_3_1_sY = new float[8];

	public static float[] 	fBackround_4_0_sX =			new float[8], fBackround_4_0_sY = new float[8];

	public static Sprite[] 	sBackgroundRegions, sBackground_0_0_Regions, sBackground_1_0_Regions, sBackground_3_0_Regions, sBackground_3_1_Regions, sBackground_4_0_Regions;

//	Variables for time saving preferences
	String sCurrentCase, sScrollSpeed, sPreviousCase, sSetView;
	public static String sCurrentImageSelected = "", sPreviousImageSelected = "";
	
//	Animation Dustfly
	public static int		iAnimationStarsCount = 100;
	/**
	 * setFirefly reuses these star animations by index, so iFireflyCount must not exceed
	 * iAnimationStarsCount.
	 */
	public static Animation[] animStars = new Animation[iAnimationStarsCount];
	public static Sprite[] 	sAnimStars = new Sprite[iAnimationStarsCount];
	public static float[] 	fAnimStarsX = new float[iAnimationStarsCount];
	public static float[] 	fAnimStarsY = new float[iAnimationStarsCount];
	public static float[] 	fAnimStarsSize = new float[iAnimationStarsCount];
	
//	Animation Fall Star
	public static int		iAnimationFallStarsCount = 100;
	public static Animation[] animFallStars = new Animation[iAnimationFallStarsCount];
	public static Sprite[] 	sAnimFallStars = new Sprite[iAnimationFallStarsCount];
	public static float[] 	fAnimFallStarsX = new float[iAnimationFallStarsCount];
	public static float[] 	fAnimFallStarsY = new float[iAnimationFallStarsCount];
	public static float[] 	fAnimFallStarsSize = new float[iAnimationFallStarsCount];
	/**
	 * R0, G0 and B0 are the tint setAnimations applies to every star and falling-star sprite.
	 */
	public static float 	R0 = 0.7f, G0 = 0.75f, B0 = 1f, fSBBrightness = 0f, fSBContrast = 1f;
	
//	Variable mask sky blend
	public static float		fMaskR = 0f, fMaskB = 0f, fMaskG = 0f, fMaskA = 0f;

	
//	Time
	public 					Calendar now;
	
	/**
	 * Starts the camera and its target at x 512 and sets the gravity smoothing weight;
	 * setCustomScrolling clamps the target into range on its first call.
	 */
	public Executor()
	{
		// Weight of the previous gravity value in getGravity; 0.9 keeps 90 percent of the old
		// reading each call.
		fAlpha = 0.9f;
		fAlphaPan = 0.96f; 
		fXold = 512f; fXnew = 512f; fX = 512f;
		fXtouch = 0f; fDeltaX = 0f; fDeltaY = 0f;
	} // End constructor


	/**
	 * Reloads every option from preferences and then applies the selected background through
	 * caseLoad, so it can be called again after settings change.
	 */
	public void checkSettings()
	{
		bOpenedAllBackgrounds = Renderer.preferences.getBoolean("cbOpenedAllBackgrounds", false);
		bMusic = Renderer.preferences.getBoolean("cbMusic", true);
		
		bClouds = Renderer.preferences.getBoolean("cbClouds", true);
		bBird  = Renderer.preferences.getBoolean("cbBird", false);
		bEagle = Renderer.preferences.getBoolean("cbEagle", false);
		bEagle2 = Renderer.preferences.getBoolean("cbEagle2", false);
		iCloudsSpeed = Renderer.preferences.getInteger("sbCloudsSpeed", 3);
		
		// Slider values are scaled into counts: the default 5 gives 35 stars and 25 falling stars.
		iStars = Renderer.preferences.getInteger("sbStars", 5)*7;
		iStarFall = Renderer.preferences.getInteger("sbStarFall", 5)*5;
		// Used in caseLoad for the night backgrounds, where mask alpha is 0.35 + 0.05 * iDarkness,
		// so the default 5 gives 0.6.
		iDarkness = Renderer.preferences.getInteger("sbDarkness", 5);
		bBalloons = Renderer.preferences.getBoolean("cbBalloons", false);
		bBatterfly = Renderer.preferences.getBoolean("cbBatterflies", true);
		bFirefly = Renderer.preferences.getBoolean("cbFireflies", true);
		bTree = Renderer.preferences.getBoolean("cbTree", false);
		bRainbow = Renderer.preferences.getBoolean("cbRainbow", false);
		bOnOffAutoTime = Renderer.preferences.getBoolean("cbOnOffAutoTime", true);
		bSetCustomScrolling = Renderer.preferences.getBoolean("cbSetCustomScrolling", true);
		bSet3dRotation = Renderer.preferences.getBoolean("cbSet3dRotation", true);
		bInvertParallax = Renderer.preferences.getBoolean("cbInvertParallax", false);
		
		sScrollSpeed = Renderer.preferences.getString("imageListScrollSpeed", "1");
		// The background number is kept as a string and used both in the asset path and as the
		// switch key in caseLoad.
		sCurrentCase = Renderer.preferences.getString("imageList", "4");
		
		caseLoad();
	} // End checkSettings
	
	/**
	 * Loads the background for sCurrentCase, releases the previous one, rebuilds the background
	 * sprites and mirror strips, and sets the night flag, mask colour and cloud tint for that
	 * case.
	 */
	public void caseLoad() 
	{
		// Queues the load only when the asset is not already present; finishLoading then blocks
		// until the queue is done, so get below finds the texture.
		if (!GraphicLoader.assetManager.isLoaded("gfx/background_"+sCurrentCase+".jpg"))
			GraphicLoader.assetManager.load("gfx/background_"+sCurrentCase+".jpg", Texture.class);
		GraphicLoader.assetManager.finishLoading();
		// The old background is unloaded only after the new one has loaded, and only when the case
		// changed; on the first call sPreviousCase is null and nothing is unloaded.
		if (sPreviousCase != null)
		{
			if (!(sCurrentCase).equals(sPreviousCase)) 
			{
				if (GraphicLoader.assetManager.isLoaded("gfx/background_"+sPreviousCase+".jpg"))
				{
					GraphicLoader.assetManager.unload("gfx/background_"+sPreviousCase+".jpg");
				}
			}
		}
		
		tBackground   = GraphicLoader.assetManager.get("gfx/background_"+sCurrentCase+".jpg");
		tBackground.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		// tBackground_0_0 and tBackground_1_0 are not loaded here, so they must already be
		// assigned before this method runs.
		tBackground_0_0.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		tBackground_1_0.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		sBackground   = new Sprite(tBackground);
		
		// Builds the eight edge strips and fills the matching size arrays; the numbers are the
		// reference size and the strip width and height passed to getTextureMirror.
		sBackgroundRegions   = getTextureMirror(tBackground, fBackround_sX, fBackround_sY, 656, 400, 820, 784);
//		Big Water Fall
		sBackground_0_0_Regions   = getTextureMirror(tBackground_0_0, fBackround_0_0_sX, fBackround_0_0_sY, 576, 215, 576, 350);
//		Small Water Fall
		sBackground_1_0_Regions   = getTextureMirror(tBackground_1_0, fBackround_1_0_sX, fBackround_1_0_sY, 576, 400, 700, 400);
		
		// Backgrounds 9, 10 and 11 count as night; getCurrentTime picks them for late evening and
		// the small hours.
		if (sCurrentCase.equals("9") || sCurrentCase.equals("10") || sCurrentCase.equals("11") )
		{
			bNight = true;
		}
		else
		{
			bNight = false;
		}			
			
		// Each case sets the RGBA of the sky mask and the tint of all 12 cloud sprites; a value
		// outside "0" to "11" keeps the mask and cloud tints from the previous call.
		switch (sCurrentCase)
		{
			case "0":
				fMaskR = 0f;
				fMaskG = 0f;
				fMaskB = 0f;
				fMaskA = 0.25f;
				// Covers both cloud rows, so all iCloudsCount * 2 sprites must already exist.
				for (int i = 0; i < iCloudsCount * 2; i++)
				{
					sClouds[i].setColor(0.4f, 0.65f, 1f, 1f);
				}
				break;
			case "1":
				fMaskR = 0f;
				fMaskG = 0f;
				fMaskB = 0f;
				fMaskA = 0.1f;
				for (int i = 0; i < iCloudsCount * 2; i++)
				{
					sClouds[i].setColor(0.4f, 0.55f, 0.9f, 1f);
				}
				break;
			case "2":
				fMaskR = 1f;
				fMaskG = 1f;
				fMaskB = 0.2f;
				fMaskA = 0.05f;
				for (int i = 0; i < iCloudsCount * 2; i++)
				{
					sClouds[i].setColor(0.2f, 0.4f, 0.7f, 1f);
				}
				break;
			case "3":
				fMaskR = 1f;
				fMaskG = 0.6f;
				fMaskB = 0.35f;
				fMaskA = 0.05f;
				for (int i = 0; i < iCloudsCount * 2; i++)
				{
					sClouds[i].setColor(0.8f, 0.85f, 0.9f, 1f);
				}
				break;
			case "4":
				fMaskR = 0f;
				fMaskG = 0f;
				fMaskB = 0f;
				fMaskA = 0f;
				for (int i = 0; i < iCloudsCount * 2; i++)
				{
					sClouds[i].setColor(0.95f, 0.95f, 1f, 1f);
				}
				break;
			case "5":
				fMaskR = 1f;
				fMaskG = 0.8f;
				fMaskB = 0.6f;
				fMaskA = 0.05f;
				for (int i = 0; i < iCloudsCount * 2; i++)
				{
					sClouds[i].setColor(0.95f, 0.8f, 1f, 1f);
				}
				break;
			case "6":
				fMaskR = 1f;
				fMaskG = 0.6f;
				fMaskB = 0.2f;
				fMaskA = 0.1f;
				for (int i = 0; i < iCloudsCount * 2; i++)
				{
					sClouds[i].setColor(0.95f, 0.8f, 0.7f, 1f);
				}
				break;
			case "7":
				fMaskR = 1f;
				fMaskG = 0.5f;
				fMaskB = 0.2f;
				fMaskA = 0.15f;
				for (int i = 0; i < iCloudsCount * 2; i++)
				{
					sClouds[i].setColor(0.95f, 0.55f, 0.35f, 1f);
				}
				break;
			case "8":
				fMaskR = 1f;
				fMaskG = 0.3f;
				fMaskB = 0.2f;
				fMaskA = 0.15f;
				for (int i = 0; i < iCloudsCount * 2; i++)
				{
					sClouds[i].setColor(0.95f, 0.45f, 0.3f, 1f);
				}
				break;
			case "9":
				fMaskR = 0f;
				fMaskG = 0f;
				fMaskB = 0f;
				// Only the night cases depend on the darkness slider: iDarkness 5 gives alpha 0.6
				// and iDarkness 10 gives 0.85.
				fMaskA = 0.35f + 0.05f * iDarkness;
				for (int i = 0; i < iCloudsCount * 2; i++)
				{
					sClouds[i].setColor(0.25f, 0f, 0.25f, 1f);
				}
				break;
			case "10":
				fMaskR = 0f;
				fMaskG = 0f;
				fMaskB = 0f;
				fMaskA = 0.35f + 0.05f * iDarkness;
				for (int i = 0; i < iCloudsCount * 2; i++)
				{
					sClouds[i].setColor(0f, 0f, 0.2f, 1f);
				}
				break;
			case "11":
				fMaskR = 0f;
				fMaskG = 0f;
				fMaskB = 0f;
				fMaskA = 0.35f + 0.05f * iDarkness;
				for (int i = 0; i < iCloudsCount * 2; i++)
				{
					sClouds[i].setColor(0.05f, 0.15f, 0.25f, 1f);
				}
				break;
		}
		// Remembered so that the next call can unload this background if the case changes.
		sPreviousCase = sCurrentCase;
	} // End caseLoad
	
	
	/**
	 * Cuts eight strips from the edges of t and flips them so that, laid next to the texture, they
	 * mirror it: 0 and 1 are the left and right columns of width rX, 2 and 3 the first and last rY
	 * rows, and 4 to 7 the corner blocks. kX and kY give a reference size; each strip's size is
	 * scaled by reference size over texture size into texX and texY. rX and rY must not exceed the
	 * texture size, or the shifts go negative.
	 */
	public Sprite[] getTextureMirror(Texture t, float[] texX, float[] texY, float kX, float kY, int rX, int rY)
	{
		// Texture pixels per reference unit; for a 1640-wide texture with kX 656 this is 2.5, so
		// an 820-pixel strip gets width 328.
		float fKX = t.getWidth()/kX;
		float fKY = t.getHeight()/kY;
		Sprite[] mirrorSprites;
		mirrorSprites = new Sprite[8];

		// Offsets of the right-hand columns and the last rows, so the far strips end exactly at
		// the texture edge.
		int shiftX = t.getWidth()-rX;
		int shiftY = t.getHeight()-rY;

		mirrorSprites[0] = new Sprite(new TextureRegion(t,		00, 	00, 	rX, t.getHeight()));
		mirrorSprites[1] = new Sprite(new TextureRegion(t,	shiftX, 	00, 	rX, t.getHeight()));
		mirrorSprites[2] = new Sprite(new TextureRegion(t, 00, 	00, t.getWidth(), 	rY));
		mirrorSprites[3] = new Sprite(new TextureRegion(t, 00,	 shiftY, t.getWidth(), 	rY));
		mirrorSprites[4] = new Sprite(new TextureRegion(t, 00, 	00, 	rX, 		rY));
		mirrorSprites[5] = new Sprite(new TextureRegion(t,	shiftX, 		00, 	rX, 	rY));
		mirrorSprites[6] = new Sprite(new TextureRegion(t,	00, 		shiftY, 	rX, 	rY));
		mirrorSprites[7] = new Sprite(new TextureRegion(t,	shiftX, 	 shiftY, 	rX, 	rY));

		// Side strips flip horizontally, top and bottom strips vertically, and corners both ways,
		// which makes each a mirror image of the edge it sits against.
		mirrorSprites[0].flip(true, false);
		mirrorSprites[1].flip(true, false);
		mirrorSprites[2].flip(false, true);
		mirrorSprites[3].flip(false, true);
		mirrorSprites[4].flip(true, true);
		mirrorSprites[5].flip(true, true);
		mirrorSprites[6].flip(true, true);
		mirrorSprites[7].flip(true, true);

		// Stores sizes in reference units, that is the region size divided by the scale computed
		// above, for setSpriteMirror to use.
		for (int i = 0; i < 8; i++)
		{
			texX[i] = mirrorSprites[i].getWidth()/fKX;
			texY[i] = mirrorSprites[i].getHeight()/fKY;
		}

		return mirrorSprites;
	} // End getTextureMirror

	/**
	 * Places the eight mirror strips around a rectangle at pX, pY of size rX by rY: 0 to the left,
	 * 1 to the right, 2 above, 3 below, and 4 to 7 at the corners, all with the same depth k, n.
	 * Left and bottom strips are offset by their own width or height so that they end at the
	 * rectangle edge.
	 */
	public void setSpriteMirror(Sprite[] mSprite, Texture t, float[] texX, float[] texY, float rX, float rY, float pX, float pY, float k, float n)
	{
		setSprite(mSprite[0], texX[0], texY[0], -texX[0]+pX, pY + 0, k, n);
		setSprite(mSprite[1], texX[1], texY[1], 		  rX+pX, pY + 0, k, n);
		setSprite(mSprite[2], texX[2], texY[2],	pX + 0, pY 	+ rY, k, n);
		setSprite(mSprite[4], texX[4], texY[4], -texX[4]+pX, pY    + rY, k, n);
		setSprite(mSprite[5], texX[5], texY[5],  pX     + rX, pY + rY, k, n);
		setSprite(mSprite[3], texX[3], texY[3], pX     + 0, -texY[3] + pY, k, n);
		setSprite(mSprite[6], texX[6], texY[6], -texX[6]+pX +0, -texY[6] + pY, k, n);
		setSprite(mSprite[7], texX[7], texY[7],  pX     + rX, -texY[7] + pY, k, n);
	} // End setSpriteMirror

	/**
	 * Places s at x, y with two offsets: the clamped accelerometer reading and the camera's scroll
	 * position. fX and fY are the width and height, and k and n are depth factors for the x and y
	 * shift. Only the width is scaled by fOrientationFactor.
	 */
	public void setSprite(Sprite s, float fX, float fY, float x, float y, float k, float n)
	{
		// Clamps the shared gravity values to [-10, 10] every call, which also bounds the camera
		// tilt in setRotateCamera once any sprite has been placed.
		if (fGravity[0] > 10f) 
			fGravity[0] = 10f;
		else if (fGravity[0] < -10f) 
			fGravity[0] = -10f;

		if (fGravity[1] > 10f) 
			fGravity[1] = 10f;
		else if (fGravity[1] < -10f) 
			fGravity[1] = -10f;

		// The scroll offset uses the camera position field, the size uses the parameter
		if (bSet3dRotation)
		{
			if (!bInvertParallax)
			{
				// The camera term is 0 at fX 512 and 3.75 * k at fX 128; with k 7.5 and factor 1
				// that moves a star 28.1 units. Setting k and n to 0 removes both gravity and
				// scroll shift, which leaves butterflies and fireflies fixed to the screen.
				s.setPosition(x*fOrientationFactor + fGravity[0]*k*fOrientationFactor + (5f - this.fX/512f*10f)*1.5f*k*fOrientationFactor, y + fGravity[1]*n - 32);
			}
			else
			{
				// Inverted parallax flips the sign of the gravity shift and of the 32-unit
				// vertical offset; the scroll term keeps its sign.
				s.setPosition(x*fOrientationFactor - fGravity[0]*k*fOrientationFactor + (5f - this.fX/512f*10f)*1.5f*k*fOrientationFactor, y - fGravity[1]*n + 32);
			}
			
		}
		else
		{
			if (!bInvertParallax)
			{
				// Without 3D rotation the gravity and scroll shifts ignore k and n, so every layer
				// moves by the same amount.
				s.setPosition(x*fOrientationFactor + fGravity[0]*fOrientationFactor + (5f - this.fX/512f*10f)*1.5f*fOrientationFactor, y + fGravity[1] - 32);
			}
			else
			{
				s.setPosition(x*fOrientationFactor - fGravity[0]*fOrientationFactor + (5f - this.fX/512f*10f)*1.5f*fOrientationFactor, y - fGravity[1] + 32);
			}
		}
		// Only the width follows the orientation factor, because x positions are stretched by the
		// same factor above.
		s.setSize(fOrientationFactor*fX, fY);
	} // End setSprite

	/**
	 * Low-pass filters the axis values: starting from 0 with a steady axis of 10, gravity becomes
	 * 1.0 after one call and 10 * (1 - 0.9^n) after n calls.
	 */
	public void getGravity()
	{
		fGravity[0] = fAlpha * fGravity[0] + (1 - fAlpha) * fXAxis;
		fGravity[1] = fAlpha * fGravity[1] + (1 - fAlpha) * fYAxis;
	} // End getGravity

	/**
	 * Reads the accelerometer and remaps its axes so that gravity x and y follow the screen for
	 * each rotation in 90-degree steps. In portrait it places the camera at
	 * Renderer.scrollPosition and sets the factor to height over width; in landscape it centres
	 * the camera and sets the factor to 1.
	 */
	public void getActualDeviceOrientation()
	{
		fXAxis = Gdx.input.getAccelerometerX();
		fYAxis = Gdx.input.getAccelerometerY();
		switch (Gdx.input.getRotation())
		{
			case 0:
				bPortrait = true;
				Renderer.camera.position.set(Renderer.scrollPosition);
				// A 1080 by 1920 portrait screen gives 1.78, stretching x positions and widths to
				// fill the taller view.
				fOrientationFactor = (float)Gdx.graphics.getHeight()/Gdx.graphics.getWidth();
				break;
			case 90:
				bPortrait = false;
				fXAxis = -Gdx.input.getAccelerometerY();
				fYAxis = Gdx.input.getAccelerometerX();
				Renderer.camera.position.set(Renderer.camera.viewportWidth/2, Renderer.camera.viewportHeight/2, 00);
				fOrientationFactor =1;
				break;
			case 180:
				bPortrait = true;
				fXAxis = -Gdx.input.getAccelerometerX();
				fYAxis = -Gdx.input.getAccelerometerY();
				Renderer.camera.position.set(Renderer.scrollPosition);
				fOrientationFactor = (float)Gdx.graphics.getHeight()/Gdx.graphics.getWidth();
				break;
			case 270:
				bPortrait = false;
				fXAxis = Gdx.input.getAccelerometerY();
				fYAxis = -Gdx.input.getAccelerometerX();
				Renderer.camera.position.set(Renderer.camera.viewportWidth/2, Renderer.camera.viewportHeight/2, 00);
				fOrientationFactor =1;
				break;
		}
	} // End getActualDeviceOrientation

	/**
	 * Splits the sheet into a grid of columns by rows and orders the frames row by row. Each frame
	 * lasts 1/animationTime seconds, so animationTime is frames per second. The bird sheet has 22
	 * frames at 18 fps, a loop of about 1.22 s. Integer division drops any leftover pixels at the
	 * right and bottom.
	 */
	public Animation createAnimation(Texture texture, int columns, int rows, float animationTime) 
	{
		TextureRegion[][] animatedRegions = TextureRegion.split(texture, texture.getWidth() / columns, texture.getHeight() / rows);
		TextureRegion[] textureSprites = new TextureRegion[columns * rows];

		int index = 0;
		for (int i = 0; i < rows; i++) 
		{
			for (int j = 0; j < columns; j++) 
			{
				textureSprites[index] = animatedRegions[i][j];
				index++;
			}
		}
		return new Animation(1/animationTime, textureSprites);
	} // End createAnimation
	
	/**
	 * Uses the same grid split as createAnimation and builds a 38-frame twinkle, so the sheet
	 * needs at least 8 frames. At the rates used in createAnimations, 6 to 14 fps, one loop lasts
	 * about 6.3 s down to 2.7 s.
	 */
	public Animation createStarsAnimation(Texture texture, int columns, int rows, float animationTime) 
	{
		TextureRegion[][] animatedRegions = TextureRegion.split(texture, texture.getWidth() / columns, texture.getHeight() / rows);
		TextureRegion[] textureSprites = new TextureRegion[columns * rows];

		int index = 0;
		for (int i = 0; i < rows; i++) 
		{
			for (int j = 0; j < columns; j++) 
			{
				textureSprites[index] = animatedRegions[i][j];
				index++;
			}
		}
		// First frame held for 25 frames, then frames 1..7 and back down to 1
		return new Animation(1/animationTime, textureSprites[0], 
															textureSprites[0], textureSprites[0], 
															textureSprites[0], textureSprites[0], 
															textureSprites[0], textureSprites[0], 
															textureSprites[0], textureSprites[0], 
															textureSprites[0], textureSprites[0], 
															textureSprites[0], textureSprites[0], 
															textureSprites[0], textureSprites[0], 
															textureSprites[0], textureSprites[0], 
															textureSprites[0], textureSprites[0], 
															textureSprites[0], textureSprites[0], 
															textureSprites[0], textureSprites[0], 
															textureSprites[0], textureSprites[0],
															textureSprites[1], textureSprites[2], textureSprites[3], 
															textureSprites[4], textureSprites[5], textureSprites[6], 
															textureSprites[7], 
															textureSprites[6], textureSprites[5], textureSprites[4], 
															textureSprites[3], textureSprites[2], textureSprites[1]);
	} // End createStarsAnimation
	/**
	 * Builds an 80-frame sequence, so the sheet needs at least 20 frames, which a 4 by 5 grid
	 * supplies. At 16 to 26 fps one loop lasts 5 s down to about 3.1 s, and most of that is the
	 * held first frame.
	 */
	public Animation createFallStarsAnimation(Texture texture, int columns, int rows, float animationTime) 
	{
		TextureRegion[][] animatedRegions = TextureRegion.split(texture, texture.getWidth() / columns, texture.getHeight() / rows);
		TextureRegion[] textureSprites = new TextureRegion[columns * rows];

		int index = 0;
		for (int i = 0; i < rows; i++) 
		{
			for (int j = 0; j < columns; j++) 
			{
				textureSprites[index] = animatedRegions[i][j];
				index++;
			}
		}
		// First frame held for 61 frames, then frames 1..19 once
		return new Animation(1/animationTime, textureSprites[0], 
				textureSprites[0], textureSprites[0], 
				textureSprites[0], textureSprites[0], 
				textureSprites[0], textureSprites[0], 
				textureSprites[0], textureSprites[0], 
				textureSprites[0], textureSprites[0], 
				textureSprites[0], textureSprites[0], 
				textureSprites[0], textureSprites[0], 
				textureSprites[0], textureSprites[0], 
				textureSprites[0], textureSprites[0], 
				textureSprites[0], textureSprites[0],
				textureSprites[0], textureSprites[0], 
				textureSprites[0], textureSprites[0], 
				textureSprites[0], textureSprites[0], 
				textureSprites[0], textureSprites[0], 
				textureSprites[0], textureSprites[0],
				textureSprites[0], textureSprites[0], 
				textureSprites[0], textureSprites[0], 
				textureSprites[0], textureSprites[0], 
				textureSprites[0], textureSprites[0], 
				textureSprites[0], textureSprites[0],
				textureSprites[0], textureSprites[0], 
				textureSprites[0], textureSprites[0], 
				textureSprites[0], textureSprites[0], 
				textureSprites[0], textureSprites[0], 
				textureSprites[0], textureSprites[0],
				textureSprites[0], textureSprites[0], 
				textureSprites[0], textureSprites[0], 
				textureSprites[0], textureSprites[0], 
				textureSprites[0], textureSprites[0], 
				textureSprites[0], textureSprites[0],
				textureSprites[1], textureSprites[2], 
				textureSprites[3], textureSprites[4],
				textureSprites[5], textureSprites[6], 
				textureSprites[7], textureSprites[8],
				textureSprites[9], textureSprites[10], 
				textureSprites[11], textureSprites[12],
				textureSprites[13], textureSprites[14], 
				textureSprites[15], textureSprites[16],
				textureSprites[17], textureSprites[18], 
				textureSprites[19]);
	} // End createFallStarsAnimation
	
	/**
	 * Builds all animations and the random values that fix each star, butterfly and firefly for
	 * the session; calling it again re-randomises them. The bird, eagle, waterfall, butterfly,
	 * star and meteor textures must already be assigned.
	 */
	public void createAnimations()
	{
		animBird = createAnimation(tBird, 	11, 	2, 18f);
		animEagle = createAnimation(tEagle,	 4, 	5, 12f);
		animEagle2 = createAnimation(tEagle2,6, 	6, 24f);
		animWaterfall = createAnimation(tWaterfall, 	6, 	4, 24f);
		
		for(int i = 0; i < iBatterflyCount; i++)
		{
			fBatteflyRandom[i] = (float)Math.random();
			// Each butterfly runs at its own rate of 50 to 81 fps, so their wing beats do not line
			// up.
			animBatterfly[i] = createAnimation(tBatterfly[i],5,4, 50+ (int)(fBatteflyRandom[i]*32f));
			bBatterflyNeedReverse[i] = true;
		}
		
		for(int i = 0; i < iFireflyCount; i++)
		{
			fFireflyRandom[i] =(float) Math.random()*0.75f + 0.25f;
		}
		
		for(int i = 0; i < iAnimationStarsCount; i++)
		{
			// Positions are screen fractions later multiplied by 620: stars fall in x 0.1 to 0.9
			// and y 0.05 to 0.75, with a size factor of 0.5 to 1.
			fAnimStarsX[i] = (float)Math.random()*0.8f + 0.1f;
			fAnimStarsY[i] = (float)Math.random()*0.7f + 0.05f;
			fAnimStarsSize[i] = (float)Math.random()*0.5f + 0.5f;
			animStars[i] = createStarsAnimation(tStarBright, 4, 2, 6f + (float)Math.random()*8f);
		}
		for(int i = 0; i < iAnimationFallStarsCount; i++)
		{
			// Falling stars may start up to 10 percent outside either side, from -0.1 to 1.1.
			fAnimFallStarsX[i] = (float)Math.random()*1.2f - 0.1f;
			fAnimFallStarsY[i] = (float)Math.random()*0.7f + 0.05f;
			fAnimFallStarsSize[i] = (float)Math.random()*0.5f + 0.5f;
			animFallStars[i] = createFallStarsAnimation(tPerseids, 4, 5, 16f + (float)Math.random()*10);
		}
		
	} // End createAnimations
	
	/**
	 * Rebuilds every star and falling-star sprite from the current key frame and places it with
	 * depth 7.5. Stars are 5 to 10 units across and falling stars 10 to 20.
	 */
	public void setAnimations()
	{
		for(int i = 0; i < iAnimationStarsCount; i++)
		{
			sAnimStars[i] = new Sprite((TextureRegion) animStars[i].getKeyFrame(Renderer.elapsedTime, true));
			sAnimStars[i].setColor(R0, G0, B0, 1f);
			setSprite(sAnimStars[i], 10*fAnimStarsSize[i] , 10*fAnimStarsSize[i] , 620*fAnimStarsX[i], 620*fAnimStarsY[i], 7.5f, 7.5f);
		}
		for(int i = 0; i < iAnimationFallStarsCount; i++)
		{
			sAnimFallStars[i] = new Sprite((TextureRegion) animFallStars[i].getKeyFrame(Renderer.elapsedTime, true));
			sAnimFallStars[i].setColor(R0, G0, B0, 1f);
			setSprite(sAnimFallStars[i], 20*fAnimFallStarsSize[i] , 20*fAnimFallStarsSize[i] , 620*fAnimFallStarsX[i], 620*fAnimFallStarsY[i], 7.5f, 7.5f);
		}
	} // End setAnimations

	/**
	 * Moves the two rows of clouds to the right every call and wraps each cloud back to the left
	 * once it passes its limit. Later clouds are smaller, slower and have a larger depth factor.
	 */
	public void setClouds()
	{
		if (bClouds)
		{
			int   i =0;
			for (i = 00; i < iCloudsCount; i++)
			{
				// Row one speed is (0.05 - 0.005i) times the slider value: cloud 0 at the default
				// 3 moves 0.15 per call and cloud 5 moves 0.075.
				fCloudX[i] += (float)((0.05f - i*0.005)*iCloudsSpeed);
				setSprite(sClouds[i], 	  350 - i*40, 200 - i*20, -150 + i*200 + fCloudX[i], 350 - i*40, (3.75f + i*0.75f), (3.75f + i*0.75f));
				// Both sides are multiplied by the same positive factor, so the wrap test compares
				// unscaled offsets: cloud 0 resets to -400 at 700 and cloud 5 resets to -1400 at
				// -300.
				if (fCloudX[i]*fOrientationFactor >= (700-i*200)*fOrientationFactor)
					fCloudX[i] = -400-i*200f;
			}
			for (i =0; i < iCloudsCount; i++)
			{
				// Row two starts further left at -550 - 200i and uses speed (0.06 - 0.008i) times
				// the slider value, which for cloud 5 at speed 3 is 0.06 per call.
				fCloudX[i+iCloudsCount] += (float)((0.06f - i*0.008)*iCloudsSpeed);
				setSprite(sClouds[i+iCloudsCount], 350 - i*40, 200 - i*20, -550 - i*200 + fCloudX[i+iCloudsCount], 325 -i*30, (3.75f + i*0.75f), (3.75f + i*0.75f));
				if (fCloudX[i+iCloudsCount]*fOrientationFactor >= (1100+i*200)*fOrientationFactor)
					fCloudX[i+iCloudsCount] = i*200f;
			}
		}
	} // End setClouds

	/**
	 * Flies each butterfly back and forth along a sine path, creating a fresh sprite from its
	 * animation every call so that the flip applies to a clean frame. Depth 0 keeps them fixed on
	 * screen. The turn points work out to screen x -110 on the left and 620 on the right, whatever
	 * the random value.
	 */
	public void setBatterfly()
	{
		if (bBatterfly)
		{
			for (int i = 00; i < iBatterflyCount; i++)
			{
				sBatterfly[i] = new Sprite((TextureRegion) animBatterfly[i].getKeyFrame(Renderer.elapsedTime, true));
				// With 8 butterflies, indexes 0 to 4 take this branch and 5 to 7 the other, where
				// the meaning of the reverse flag is swapped. All flags start true, so the first
				// group first moves right and the second group first moves left.
				if (i <= iBatterflyCount/2)
				{
					// When a turn sets the flag, the second if below runs in the same call and
					// steps x back again, so the sprite is placed twice on that call.
					if (!bBatterflyNeedReverse[i])
					{
						// Step size is 0.4 + 0.5r + 0.025i, for example 0.675 for r 0.5 at i 1.
						// The y value bobs by 40 + 20r around a base of 40 + 100r.
						setSprite(sBatterfly[i], 	15, 	30, 620*fBatteflyRandom[i] + (fBatterflyX[i] -= (fBatteflyRandom[i]*0.5f + 0.4f + i*0.025f)),  (float)(100*fBatteflyRandom[i] + 40 + (20*fBatteflyRandom[i] + 40)*Math.sin(fBatterflyX[i]*0.025 + i*0.15)), 		00, 00);
						sBatterfly[i].flip(true, false);
						if (fBatterflyX[i] <= -110 - fBatteflyRandom[i]*620)
							bBatterflyNeedReverse[i] = true;
					}
					if (bBatterflyNeedReverse[i])
					{
						setSprite(sBatterfly[i], 	15, 	30, 620*fBatteflyRandom[i] + (fBatterflyX[i] += (fBatteflyRandom[i]*0.5f + 0.4f + i*0.025f)),  (float)(100*fBatteflyRandom[i] + 40 + (20*fBatteflyRandom[i] + 40)*Math.sin(fBatterflyX[i]*0.025 + i*0.15)), 	00, 00);
						sBatterfly[i].flip(false, false);
						if (fBatterflyX[i] >= 620 - fBatteflyRandom[i]*620)
							bBatterflyNeedReverse[i] = false;
					}
				}
				else if (i > iBatterflyCount/2)
				{
					if (bBatterflyNeedReverse[i])
					{
						setSprite(sBatterfly[i], 	15, 	30, 620*fBatteflyRandom[i] + (fBatterflyX[i] -= (fBatteflyRandom[i]*0.5f + 0.4f + i*0.025f)), 	(float)(100*fBatteflyRandom[i] + 40 + (20*fBatteflyRandom[i] + 40)*Math.sin(fBatterflyX[i]*0.025 + i*0.15)),	00,00);
						sBatterfly[i].flip(true, false);
						if (fBatterflyX[i] <= -110 - fBatteflyRandom[i]*620)
							bBatterflyNeedReverse[i] = false;
					}
					if (!bBatterflyNeedReverse[i])
					{
						setSprite(sBatterfly[i], 	15, 	30, 620*fBatteflyRandom[i] + (fBatterflyX[i] += (fBatteflyRandom[i]*0.5f + 0.4f + i*0.025f)),  (float)(100*fBatteflyRandom[i] + 40 + (20*fBatteflyRandom[i] + 40)*Math.sin(fBatterflyX[i]*0.025 + i*0.15)), 		00, 00);
						sBatterfly[i].flip(false, false);
						if (fBatterflyX[i] >= 620 - fBatteflyRandom[i]*620)
							bBatterflyNeedReverse[i] = true;
					}
				}
			}
		}
	} // End setBatterfly
	
	/**
	 * Moves each firefly on a Lissajous-like path built from two sines of slowed time, with x and
	 * y frequencies taken from two paired random values. It reuses the star animations for the
	 * glowing frame and tints it yellow-green.
	 */
	public void setFirefly()
	{
		if (bFirefly)
		{
			timeLapse = Renderer.elapsedTime/4f;
			for (int i = 00; i < iFireflyCount; i++)
			{
				sFirefly[i] = new Sprite((TextureRegion) animStars[i].getKeyFrame(Renderer.elapsedTime, true));
				sFirefly[i].setColor(0.75f, 1f, 0f, 1f);
				// Indexes 0 to 50 use one amplitude and centre formula and the other 49 use a
				// second one, so the two groups spread differently.
				if (i <= iFireflyCount/2)
				{
					// The PI/2 phase starts x at its widest point when time is 0. The amplitude 64
					// + 64r ranges from 80 to 128 units for r from 0.25 to 1.
					fFireflyX[i] = (64 + fFireflyRandom[i]*64) * (float)Math.sin(timeLapse*3f*fFireflyRandom[iFireflyCount-i-1] + Math.PI/2f);
					fFireflyY[i] = (48 + fFireflyRandom[iFireflyCount-i-1]*48) * (float)Math.sin(timeLapse*2*fFireflyRandom[i]);
					setSprite(sFirefly[i], 	15*fFireflyRandom[i], 	30*fFireflyRandom[i], -192 + 640*fFireflyRandom[i] + fFireflyX[i], 320*fFireflyRandom[iFireflyCount-i-1] + fFireflyY[i], 0,0);
				}
				else
				{
					fFireflyX[i] = (48 + fFireflyRandom[iFireflyCount-i-1]*64) * (float)Math.sin(timeLapse*3f*fFireflyRandom[i] +Math.PI/2f);
					fFireflyY[i] = (48 + fFireflyRandom[iFireflyCount-i-1]*64) * (float)Math.sin(timeLapse*2f*fFireflyRandom[iFireflyCount-i-1]);
					setSprite(sFirefly[i], 	15*fFireflyRandom[i], 	30*fFireflyRandom[i], -208 + 640*fFireflyRandom[iFireflyCount-i-1] + fFireflyX[i],320*fFireflyRandom[iFireflyCount-i-1] + fFireflyY[i], 0,0);
				}
			}
		}
	} // End setFirefly

	/**
	 * Drifts each enabled balloon to the right with a slow vertical bob and wraps it back to the
	 * left after its limit. The three sprites in sBallons must be created elsewhere.
	 */
	public void setBallons()
	{
		if (bBalloons)
		{
			for (int i = 00; i < iBallonsCount; i++)
			{
				// The compound assignment narrows the double step to float: balloon 0 moves 0.075
				// per call and balloon 2 moves 0.085, at heights of 290 to 330.
				setSprite(sBallons[i], 	16, 18, fBallonX[i] += 0.075f + .005*i, (float)(290 + 20*i + (15 + 3*i)*Math.sin(fBallonX[i]*(.025+.0025*i))), 6, 6);
				// Balloon 0 wraps at 640 back to -128, and balloon 2 wraps at 580 back to -188.
				if (fBallonX[i]*fOrientationFactor >= (640-i*30)*fOrientationFactor)
					fBallonX[i] = -128 - i*30;
			}
		}
	} // End setBallons

	/**
	 * Patrols the bird and the two eagles back and forth between fixed x limits, each with its own
	 * speed, height, bob and depth. The frame is rebuilt every call, and its size changes with x
	 * to fake distance.
	 */
	public void setBird()
	{
		if (bBird)
		{
			sBird = new Sprite((TextureRegion) animBird.getKeyFrame(Renderer.elapsedTime, true));
			if (!bBirdNeedReverse)
			{
				// The bird moves 0.35 per call between -128 and 640; its width grows from 11.5 to
				// 14.6 across that range.
				setSprite(sBird,	 	 12 + fBirdX_0/250f, 	24 + fBirdX_0/250f, 		fBirdX_0 -= 0.35f,  (float)(275 + 15*Math.sin(fBirdX_0*0.025 + 0.0f)), 3, 3);
				sBird.flip(false, false);
				if (fBirdX_0 <= -128)
					bBirdNeedReverse = true;
			}
			if (bBirdNeedReverse)
			{
				setSprite(sBird,	 	 12 + fBirdX_0/250f, 	24 + fBirdX_0/250f, 		fBirdX_0 += 0.35f,  (float)(275 + 15*Math.sin(fBirdX_0*0.025 + 0.0f)), 3, 3);
				sBird.flip(true, false);
				if (fBirdX_0 >= 640)
					bBirdNeedReverse = false;
			}
		}
		if (bEagle)
		{
			sEagle = new Sprite((TextureRegion) animEagle.getKeyFrame(Renderer.elapsedTime, true));
			if (!bEagleNeedReverse)
			{
				// The eagle moves more slowly, 0.225 per call, between -110 and 620, at a height
				// of about 360 with depth 4.5.
				setSprite(sEagle,	 	 13 + fEagleX_0/250f, 	26 + fEagleX_0/250f, 		fEagleX_0 -= 0.225f,  (float)(360 + 7.5*Math.sin(fEagleX_0*0.03 + 0.0f)), 4.5f,	4.5f);
				sEagle.flip(false, false);
				if (fEagleX_0 <= -110)
					bEagleNeedReverse = true;
			}
			if (bEagleNeedReverse)
			{
				setSprite(sEagle,	 	 13 + fEagleX_0/250f, 	26 + fEagleX_0/250f, 		fEagleX_0 += 0.225f,  (float)(360 + 7.5*Math.sin(fEagleX_0*0.03 + 0.0f)), 4.5f,	4.5f);
				sEagle.flip(true, false);
				if (fEagleX_0 >= 620)
					bEagleNeedReverse = false;
			}
		}
		if (bEagle2)
		{
			sEagle2 = new Sprite((TextureRegion) animEagle2.getKeyFrame(Renderer.elapsedTime, true));
			if (!bEagle2NeedReverse)
			{
				// The second eagle shrinks as it moves right, from width 35.2 at -512 to 4.5 at
				// 1024, and uses depth 1; its flips are the reverse of the other birds'.
				setSprite(sEagle2,	 	 25 - fEagle2X_0/50f, 	26 - fEagle2X_0/50f, 		fEagle2X_0 -= 0.75f,  (float)(195 + 7.5*Math.sin(fEagle2X_0*0.015 + 0.0f)), 1,	1);
				sEagle2.flip(true, false);
				if (fEagle2X_0 <= -512)
					bEagle2NeedReverse = true;
			}
			if (bEagle2NeedReverse)
			{
				setSprite(sEagle2,	 	 25 - fEagle2X_0/50f, 	26 - fEagle2X_0/50f, 		fEagle2X_0 += 0.75f,  (float)(195 + 7.5*Math.sin(fEagle2X_0*0.015 + 0.0f)), 1f,	1f);
				sEagle2.flip(false, false);
				if (fEagle2X_0 >= 1024)
					bEagle2NeedReverse = false;
			}
		}
	}
	/**
	 * When auto time is on, converts the local clock to minutes since midnight and writes the
	 * matching background number to the "imageList" preference. It does not change sCurrentCase;
	 * checkSettings must read the preference again for the change to show. The preference is
	 * flushed on every call.
	 */
	public void getCurrentTime()
	{		
		if (bOnOffAutoTime) 
		{
			now = Calendar.getInstance(TimeZone.getDefault());
			int sclock = now.get(Calendar.HOUR_OF_DAY)*60 + now.get(Calendar.MINUTE);
			if (bOpenedAllBackgrounds)
			{
				// Twelve bands cover the whole day; 08:30 is 510 minutes, which falls in 504 to
				// 626 and selects "2".
				if (sclock >=	42 	&& sclock < 	171)	{ Renderer.preferences.putString("imageList", "10");Renderer.preferences.flush();}
				else if (sclock >=	171 && sclock < 	289) { Renderer.preferences.putString("imageList", "11");Renderer.preferences.flush();}
				else if (sclock >=	289 && sclock < 	391) { Renderer.preferences.putString("imageList", "0");Renderer.preferences.flush();}
				else if (sclock >=	391 && sclock < 	504) { Renderer.preferences.putString("imageList", "1");Renderer.preferences.flush();}
				else if (sclock >=	504 && sclock < 	626) { Renderer.preferences.putString("imageList", "2");Renderer.preferences.flush();}
				else if (sclock >=	626 && sclock < 	728) { Renderer.preferences.putString("imageList", "3");Renderer.preferences.flush();}
				else if (sclock >=	728 && sclock < 	842) { Renderer.preferences.putString("imageList", "4");Renderer.preferences.flush();}
				else if (sclock >=	842 && sclock < 	939) { Renderer.preferences.putString("imageList", "5");Renderer.preferences.flush();}
				else if (sclock >=	939 && sclock < 	1028) { Renderer.preferences.putString("imageList", "6");Renderer.preferences.flush();}
				else if (sclock >=	1028 && sclock < 	1136) { Renderer.preferences.putString("imageList", "7");Renderer.preferences.flush();}
				else if (sclock >=	1136 && sclock < 	1247) { Renderer.preferences.putString("imageList", "8");Renderer.preferences.flush();}
				else if (sclock >=	1247 || sclock < 	42) { Renderer.preferences.putString("imageList", "9");Renderer.preferences.flush();}
			}
			else
			{
				// With only the default set of backgrounds, four bands are used: 11:00 is 660 and
				// selects "4", and the last band wraps past midnight into the early morning.
				if (sclock >=	292 && sclock <		658) { Renderer.preferences.putString("imageList", "0");Renderer.preferences.flush();}
				else if (sclock >=	658 && sclock <		1062){ Renderer.preferences.putString("imageList", "4");Renderer.preferences.flush();}
				else if (sclock >=	1062 && sclock <	1305){ Renderer.preferences.putString("imageList", "6");Renderer.preferences.flush();}
				else if (sclock >=	1305 || sclock <	292) { Renderer.preferences.putString("imageList", "11");Renderer.preferences.flush();}
			}
		}
	} // End getCurrentTime
	
	/**
	 * Sets the scroll step for the chosen speed and applies the pan input to the target x within
	 * limits. It then moves the camera x one step toward the target and points the camera straight
	 * down the negative z axis from there.
	 */
	public void setCustomScrolling()
	{
		// Values other than "0", "1" and "2" keep the previous step and shift.
		switch (sScrollSpeed)
		{
			case "0":
				fXScrollSpeed = 4f*fOrientationFactor;
				fShiftScroll = 64f*fOrientationFactor;
				break;
			case "1":
				fXScrollSpeed = 8f*fOrientationFactor;
				fShiftScroll = 128f*fOrientationFactor;
				break;
			case "2":
				fXScrollSpeed = 16f*fOrientationFactor;
				fShiftScroll = 256f*fOrientationFactor;
				break;
		}
		// Caps the pan input at 10 per call so that one swipe cannot move the target too far.
		if (fPanX > 10f) 
			fPanX = 10f;
		else 
			if (fPanX < -10f) 
				fPanX = -10f;
		if (!bPanStopX)
		{
			fXnew -= fOrientationFactor*fPanX;
		}
		// Keeps the target between 128 and 384 times the orientation factor; in landscape a target
		// of 500 becomes 384.
		if (fXnew >= 512f*fOrientationFactor - 128f*fOrientationFactor)
		{
			fXnew = 512f*fOrientationFactor - 128f*fOrientationFactor;
		}
		if (fXnew <= 0f + 128f*fOrientationFactor) 
		{
			fXnew = 0f + 128f*fOrientationFactor;
		}

		// Steps by the scroll speed and snaps onto the target when it would overshoot: with speed
		// 8, fX 380 and target 384, fX becomes 384 rather than 388.
		if (fX < fXnew) 
		{
			if ( (fX += fXScrollSpeed) >= fXnew) 
			{
				fX = fXnew;
			}
		} 
		else if (fX > fXnew) 
		{
			if ( (fX -= fXScrollSpeed) <= fXnew) 
			{
				fX = fXnew;
			}
		} 
		else if (fX == fXnew)
		{
			fXold = fXnew;
		}
		Renderer.camera.position.set(fX, 256.0f, 193f);
		Renderer.camera.lookAt(fX,256.0f,192f);
	} // End setCustomScrolling

	/**
	 * Tilts the camera about Y by gravity x times k and about X by gravity y times n, in degrees,
	 * with both signs swapped for inverted parallax. The rotation acts on the camera's current
	 * direction, so it should follow the lookAt in setCustomScrolling within a frame.
	 */
	public void setRotateCamera(float k, float n)
	{
		if (!bInvertParallax)
		{
			Renderer.camera.rotate(Vector3.Y, fGravity[0]*k);		
			Renderer.camera.rotate(Vector3.X, -(fGravity[1]*n));
		}
		else
		{
			Renderer.camera.rotate(Vector3.Y, -(fGravity[0]*k));		
			Renderer.camera.rotate(Vector3.X, (fGravity[1]*n));
		}
	} // End setRotateCamera

	/**
	 * Releases the textures directly. Every texture referenced here must be non-null, and only the
	 * first iCloudsCount, iBallonsCount and iBatterflyCount array slots are released.
	 */
	public static void dispose()
	{
		tBird.dispose();
		tEagle.dispose();
		tEagle2.dispose();
		tWaterfall.dispose();
		
		tBackground.dispose();
		tBackground_0_0.dispose();
		tBackground_1_0.dispose();
		tTree_0.dispose();
		tPerseids.dispose();
		tStarBright.dispose();
		tRainbow.dispose();
		tMask.dispose();

		for (int i = 0; i < iCloudsCount; i++)
		tClouds[i].dispose();
		
		for (int i = 0; i < iBallonsCount; i++)
		tBallons[i].dispose();
		
		for (int i = 00; i < iBatterflyCount; i++)
		tBatterfly[i].dispose();
	} // End dispose

} // End class Executor
