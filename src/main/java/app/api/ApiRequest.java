/*
 * Pairs an action with its full URL, the given base URL with the action appended, plus a body
 * token set later.
 */
package app.api;

public class ApiRequest {
	String action;
	String url;
	String token;
	
	public ApiRequest(String action, String url){
		this.action = action;
		this.url = url + action;
	}
	
	public String getToken(){
		return token;
	}
	
	public String getUrl(){
		return url;
	}
	
	public void setToken(String token){
		this.token = token;
	}
}
