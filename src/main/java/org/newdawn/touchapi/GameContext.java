package org.newdawn.touchapi;

import java.io.IOException;
import java.io.InputStream;

import org.newdawn.touchapi.http.HttpPoster;
import org.newdawn.touchapi.util.TileSet;
import org.newdawn.touchapi.xml.XMLUtil;

/**
 * An interface describing the system we're interested in
 * 
 */
public interface GameContext {
    /**
     * Set the properties to force based on the loaded 
     * settings for this data set.
     * 
     * @param compositeFX The FX value
     * @param smoothing The smoothing level to use
     */
    public void setProperty(int compositeFX, int smoothing);

    /**
     * Create a new tile set for this game context
     * 
     * @return A tile set for use on this game context
     */
    public TileSet createTileSet();
    
    /**
     * Request that the given item is shown
     * 
     * @param id The identifier of the item to show
     */
    public void show(String id);
    
    /**
     * Set the resolution we're running at
     * 
     * @param argX The x resolution
     * @param argY The y resolution
     */
    public void setResolution(int argX, int argY);

    /**
     * Should the game only be run when active?
     * 
     * @param setTF True if we should only be running when active
     */
    public void setOnlyRunActive(boolean setTF);

    /**
     * Set the scaling required for the graphics as they are drawn
     * 
     * @param argX The scaling factor to apply in X
     * @param argY The scaling factor to apply in Y
     */
    public void scale(float argX, float argY);

    /**
     * Translate the graphics so they are offset on the display.
     * 
     * @param argX The amount to translate in X
     * @param argY The amount to translate in Y
     */
    public void translate(int argX, int argY);
    
    /**
     * Set the dimensions of the buffer of this graphics context.
     * 
     * @param argX Set the width of the off screen buffer
     * @param argY Set the height of the off screen buffer
     */
    public void setDimensions(int argX, int argY);

    /**
     * Get the number of frames per second
     * @return The number of frames per recorded per second
     */
    public int getFPS();

    /**
     * Set whether the game runs in full screen mode or not
     * 
     * @param argFullScreen True if we should run in full screen
     */
    public void setFullScreen(boolean argFullScreen);

    /**
     * check whether the game is set to full screen or not
     * 
     * @return True if running full screen
     */
    public boolean isFullScreen();

    /**
     * Call to force an update next time the loop comes around
     */
    public void forceUpdate();

    /**
     * Request a UUID if this device does not already have one
     * 
     * @return The device UUID
     */
    public String getUUID();

    /**
     * Log a message
     */
    public void log(String message);
    
    /**
     * Get a text input from the user 
     */
    public void requestInput(TextInputListener listener, String message);
    
    /**
     * Show a prompt to the user
     * 
     * @param message The message to be presented
     * @param listener The listener to notify when the value is entered
     * @param defaultValue The default value to display
     */
    public void showPrompt(String message, PromptListener listener, String defaultValue);

	/**
	 * load a piece of text
	 * 
	 * @param key The key for the text
	 */
	public String load(String key);
	
	/**
	 * save a piece of text
	 * 
	 * @param key The key for the text
	 * @param value The value of the text
	 */
	public void save(String key, String value);

    /**
     * load a locally stored property
     * 
     * @param key The key for the text
     * @param defaultValue The value to use if none is stored
     */
    public String getLocalProperty(String key, String defaultValue);
    
    /**
     * store a locally stored property
     * 
     * @param key The key for the text
     * @param value The value of the text
     */
    public void setLocalProperty(String key, String value);

	/**
	 * log a message with associated throwable
	 * 
	 * @param message The message to log out
	 * @param t The t that caused the log to trigger
	 */
	public void logThrowable(String message, Throwable t);

	/**
	 * Get the id for the game
	 * 
	 * @return id The ID for the game
	 */
	public String getID();
	
	/**
	 * Run the game or start it
	 * 
	 * @param resource The resource that should be loaded to run the game
	 * @param mode The mode to run in
	 */
	public void activate(String resource, String mode);

	/**
	 * Store a secure boolean setting
	 * 
	 * @param key The key to pick
	 * @param value The value of the key to store
	 */
	public void setSecureSetting(String key, boolean value);
	
	/**
	 * Get a secure boolean setting
	 * 
	 * @param key The key to choose
	 * @return The boolean value of the key
	 */
	public boolean getSecureSetting(String key);
	
	/**
	 * Check if we are using the IJKL navigation
	 * 
	 * @return True if we should use IJKL for navigation
	 */
	public boolean useIJKL();
	
	/**
	 * Set whether we should be using the IJKL navigation
	 * 
	 * @param ijkl True if we should use IJKL as alternative to cursor keys
	 */
	public void setIJKL(boolean ijkl);

	/**
	 * Show a login prompt to the user
	 * 
	 * @param listener The listener to be notified if the login happens
	 * @param key The key to use for login
	 * @param combo The combo used
	 */
	public void showLoginPrompt(LoginPromptListener listener, String key,
			String combo);

	/**
	 * Get our XML util
	 * 
	 * @return The XML util for this platform
	 */
	public XMLUtil getXMLUtil();
	
	/**
	 * Raise a notification
	 * 
	 * @param message The notification message
	 * @param time The time when we should notify
	 */
	public void raiseNotification(String message, long time);
	
	/**
	 * Cancel any notification that may have been raised
	 */
	public void cancelNotification();
	
    /**
     * Fill a rectangle with a flat colour
     * 
     * @param x The x coordinate to fill at
     * @param y The y coordinate to fill at
     * @param w The width of the area to fill
     * @param h The height of the area to fill
     * @param col The colour to use as an integer reference
     */
    public void fillRect(float x, float y, float w, float h, int col);
    
    /**
     * Draw a rectangle
     * 
     * @param x The x coordinate to fill at
     * @param y The y coordinate to fill at
     * @param w The width of the area to fill
     * @param h The height of the area to fill
     * @param col The colour to use as an integer reference
     */
    public void drawRect(int x, int y, int w, int h, int col);
    
    /**
     * Draw an image to screen at the given position
     * 
     * @param img The image to display
     * @param x The x position to display at
     * @param y The y position to display at
     */
    public void drawImage(Image img, float x, float y);
    
    /**
     * Draw a string onto the graphics context in a particular colour
     * 
     * @param message The message to display
     * @param x The x position to draw at
     * @param y The y position to draw at
     * @param font The font to use for drawing 
     * @param col The colour to use as an integer rep
     */
    public void drawString(String message, float x, float y, Font font, int col);
    
    /**
     * Draw a scaled image
     * 
     * @param img The image to draw
     * @param x The x position at which to draw
     * @param y The y position at which to draw
     * @param width The width of the image to draw
     * @param height The height of the image to draw
     */
    public void drawScaledImage(Image img, float x, float y, float width, float height);

    /**
     * Draw a rotated image
     * 
     * @param img The image to draw
     * @param x The x positio at which to draw
     * @param y The y position at which to draw
     * @param angle The angle in degrees to rotate the image
     */
    public void drawRotatedImage(Image img, float x, float y, float angle);

	/**
	 * Draw a rotated and scaled image
	 * 
	 * @param img The image to draw
	 * @param x The x positio at which to draw
	 * @param y The y position at which to draw
	 * @param sx The width to scale to
	 * @param sy The height to scale to
	 * @param angle The angle of rotation in degrees
	 */
	public void drawScaledRotatedImage(Image img, int x, int y, int sx, int sy, float angle);

	/**
	 * Get the current battery level as a percentage
	 * 
	 * @return The value of the current battery level
	 */
	public int getBattery();
	
	/**
	 * Check whether the battery level can be read on this platform
	 * 
	 * @return True if the battery level is supported
	 */
	public boolean supportsBattery();
	
	/**
	 * Purchase the item with the given SKU
	 * 
	 * @param sku The identifier of the item to purchase
	 */
	public void purchase(String sku);
	
	/**
	 * Check whether the user has a purchase receipt
	 * 
	 * @return True if the user has a receipt
	 */
	public boolean hasReceipt();
	
	/**
	 * Indicates whether we're using a platform that supports purchases
	 * 
	 * @return True if purchases are supported on this platform
	 */
	public boolean billingSupported();

	/**
	 * check in with the platform
	 */
	public void checkin();
	
	/**
	 * Exit the game
	 */
	public void exit();
	
	/**
	 * Load a sound
	 * 
	 * @param resource The resource that contains the sound
	 * @return A sound resource
	 */
	public Sound loadSound(String resource);
	
	/**
	 * Make the device vibrate
	 */
	public void vibrate();

	/**
	 * Show a dialog box with a message to the user
	 * 
	 * @param message The message to share with the user
	 */
	public void showMessageDialog(String message);
	
	/**
	 * Check if the game data has been modded in some way 
	 * 
	 * @return True if the game data has been modded
	 */
	public boolean modded();
	
	/**
	 * Check is the sound is on or off
	 * 
	 * @return True if sound should be running
	 */
	public boolean isSoundOn();
	
	/**
	 * Register a URL that the game requires
	 * 
	 * @param data The URL to register
	 */
	public void registerRequiredURL(String data);

	/**
	 * Set whether the battery level should be shown
	 * 
	 * @param show True if the battery level should be shown
	 */
	public void setShowBattery(boolean show);
	
	/**
	 * Set sound on or off
	 * 
	 * @param on True if sounds should be on
	 */
	public void setSoundOn(boolean on);
	
    /**
     * Load an image from the given key
     * 
     * @param key A reference to the image contents
     * @return The image loaded
     */
    public Image loadImage(String key);
    
    /**
     * Load a font from the game context
     * 
     * @param resource The resource to load the font from
     * @param size The size of the resulting font 
     * @return The loaded font
     */
    public Font loadFont(String resource, float size);

	/**
	 * Set the flip support
	 * 
	 * @param support True if we support rotation using flipping
	 */
	public void setFlipSupported(boolean support);

	/**
	 * Load an image from it's representation binary data
	 * 
	 * @param data The image data
	 * @return The image loaded
	 */
	public Image loadImageData(byte[] data);

	/**
	 * Get the type of this platform.
	 * 
	 * @return The platform that we're running on.
	 */
	public int getPlatform();

	/**
	 * Load a transparent image
	 * 
	 * @param resource The resource to load the image from
	 * @param target The colour in the image to make transparent
	 * @return The image loaded
	 */
	public Image loadImageWithTransparency(String resource, int target);
	
	/**
	 * Load an image from a URL
	 * 
	 * @param url The URL to load the image from
	 * @return The image loaded from the URL
	 */
	public Image loadImageFromURL(String url) throws IOException;

	/**
	 * Get the contents of a resource as a string
	 * 
	 * @param resource The resource to read
	 * @return The contents of the resource
	 */
	public String getResourceContents(String resource);
	
	/**
	 * Check if a resource exists in the game data
	 * 
	 * @param resource The resource to test
	 * @return True if the resource exists
	 */
	public boolean resourceExists(String resource);
	
	/**
	 * Set the listener to notify of purchase events
	 * 
	 * @param listener The listener to notify
	 */
	public void setPurchaseListener(PurchaseListener listener);
	
	/**
	 * Get the screen width in pixels
	 * 
	 * @return The width of the screen
	 */
	public int getScreenWidth();

	/**
	 * Get the screen height in pixels
	 * 
	 * @return The height of the screen
	 */
	public int getScreenHeight();
	
	/**
	 * Get the contents of the given url
	 * 
	 * @param url The URL to load from
	 * @return The contents at the URL
	 * @throws IOException Indicates a fetch failure
	 */
	public String getContentFromURL(String url) throws IOException;
	
	/**
	 * Get a resource from the contents of the game data
	 * 
	 * @param name Get the contents of a resource
	 */
	public InputStream getResource(String name);
	
	/**
	 * Fetch a remote resource
	 * 
	 * @param resource The resource to fetch
	 */
	public void getRemoteResource(String resource) throws IOException;
	
	/**
	 * Get an http poster to be used for logging of errors etc
	 * 
	 * @return The poster to use for network activity
	 */
	public HttpPoster getHttpPoster();
}
