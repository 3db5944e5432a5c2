/*
 * Length and prefix checks on user input. Null input is always invalid.
 */
package validation;

public abstract class InputValidator {

	/**
	 * Length must be 6 to 20 characters inclusive. The content is not checked.
	 */
	public static boolean isValidPassword(String password) {
		return password != null && password.length() >= 6 && password.length() <= 20;
	}

	/**
	 * Must be exactly 10 characters starting with "09". The remaining characters are not checked
	 * for digits.
	 */
	public static boolean isValidPhone(String num) {
		return num != null && num.length() == 10 && num.startsWith("09");
	}

}
