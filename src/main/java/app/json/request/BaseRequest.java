package app.json.request;

/**
 * Base request holding the input code.
 */
public abstract class BaseRequest {

	/**
	 * Defaults to "" so subclasses that never set it still write an "input_code" key.
	 */
	protected String inputCode = "";

	public void clearInputCode() {
		this.inputCode = "";
	}

	/**
	 * build a request with specific format
	 */
	public abstract String buildJson();
	
	public void setInputCode(String inputCode) {
		this.inputCode = inputCode;
	}
}
