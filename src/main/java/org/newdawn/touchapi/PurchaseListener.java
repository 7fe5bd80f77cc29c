package org.newdawn.touchapi;

/**
 * A listener that reacts to purchases going on
 * 
 */
public interface PurchaseListener {
	/**
	 * Inidicate a purchase request has been submitted
	 * 
	 * @param item The item id that was purchased
	 */
	public void purchaseRequestSubmitted(String item);
	
	/**
	 * Indicate a purchase request failed and an immediate option to try again
	 * had not been offered
	 * 
	 * @param item The item id that failed
	 */
	public void purchaseRequestFailed(String item);

	/**
	 * Indicate a purchase has completed successfully
	 * 
	 * @param item The item id that has been purchased
	 */
	public void purchaseComplete(String item);
	
	/**
	 * Indicate a purchase has failed to complete successfully
	 * 
	 * @param item The item id that has been purchased
	 * @param retry True if the user should be asked to retry
	 */
	public void purchaseFailed(String item, boolean retry);
}
