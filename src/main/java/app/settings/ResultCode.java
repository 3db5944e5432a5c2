package app.settings;

import android.content.Context;

import app.res2.ResourceIds;
import kr.co.citus.engine.wrap.WrapInt;

public class ResultCode
{
	int code;
	
	public ResultCode(WrapInt value)
	{
		this(value.value);
	}
	
	public ResultCode(int code)
	{
		this.code = code;
	}
	
	public int getCode()
	{
		return this.code;
	}
	
	/**
	 * 현재 ResultCode 에 대한 설명을 주어진 context 로 부터 탐색한다. 
	 * @param context
	 * @return	설명 
	 */
	public String describe(Context context)
	{
		// Codes not listed, including the success codes, return an empty string.
		String desc = "";
		
		switch (code) {
		case 25:
			desc = context.getString(ResourceIds.msgLibraryError); break;
		case 1009:
			desc = context.getString(ResourceIds.msgLibraryError); break;
		case 1003:
			desc = context.getString(ResourceIds.msgUnregisteredId); break;
		case 1004:
			desc = context.getString(ResourceIds.msgUnregisteredDeviceId); break;
		case 1005:
			desc = context.getString(ResourceIds.msgUnregisteredPackageId); break;
		case 1007:
			desc = context.getString(ResourceIds.msgUnsupportedEngineVersion); break;
		case 1008:
			desc = context.getString(ResourceIds.msgWrongAuthNumber); break;
		case 1010:
			desc = context.getString(ResourceIds.msgConnectionFailed); break;
		default:
		}  //end of switch 
		
		return desc;
	}
	
	/**
	 * 현재 ResultCode 에 대한 설명을 주어진 context 로 부터 탐색한 뒤, 끝에 "(code)" 추가해서 보여준다. 
	 * @param context
	 * @return	설명 
	 */
	public String describeWithCode(Context context)
	{
		// This uses the general result message for every code, so code 1003 gives that message
		// followed by "(1003)".
		return context.getString(ResourceIds.msgResultCode)+ "("+code+")" ;
	}
	
	public boolean isSuccessful()
	{
		// Only 0 and 1012 count as success.
		return (code == 0 || code == 1012);
	}
	
}
