/*
 * Maps numeric status and event-type codes to drawable resource ids for display. imageForType
 * looks up an image from the status alone. imageForCode first reduces the status to a direction
 * (1, -1 or 0) and a marked flag, then picks an image by event type using them. When no event-type
 * case sets an id, it falls back to imageForType on the status, or to imgEnter. Both methods are
 * static and keep no state.
 */
package app.settings;

import app.res.DrawableIds;
import app.res2.DrawableRes;

public abstract class StatusMapper
{
	/**
	 * 개체에 따른 이미지를 가져옵니다.  
	 * @param status 개체의 동작지점 혹은 상태
	 * @return 개체에 따른 이미지 리소스코드
	 */
	public static int imageForType(int status)
	{
		// Any status not listed below, including zero or a negative value, keeps this default of
		// imgEnter.
		int imageRses = DrawableRes.imgEnter;
		
		switch (status)
		{
		case 0:
		case 11:
			imageRses = DrawableRes.imgEnter;
			break;
			
		case 1:
		case 2:
		case 8:
		case 12:
			imageRses = DrawableRes.imgLeft;
			break;

		case 32:
		case 35:
		case 36:
			imageRses = DrawableRes.imgOut;
			break;

		case 9:
		case 13:
		case 31:
		case 33:
		case 34:
			imageRses = DrawableRes.imgIn;
			break;

		case 3:
		case 14:
			imageRses = DrawableRes.imgPut;
			break;

		case 4:
		case 5:
		case 15:
		case 26:
			imageRses = DrawableRes.imgBaggage;
			break;

		case 6:
		case 17:
			imageRses = DrawableRes.imgAlone;
			break;

		case 7:
			imageRses = DrawableRes.imgComeBack;
			break;
			
		// Statuses 10 and 16 give imgOut, the same as 32, 35 and 36 above.
		case 16:
		case 10:
			imageRses = DrawableRes.imgOut;
			break;
			
		case 27:
			imageRses = DrawableRes.imgLeft;
			break;
			
		}
		
		return imageRses;
	}
	
	/**
	 * 이벤트 종류와 개체 상태에 따른 이미지 리소스 아이디를 가져옵니다.
	 * 
	 * @param eventType 이벤트 종류
	 * @param status 개체의 동작지점 혹은 상태
	 * @return 이미지 리소스 아이디
	 */
	public static int imageForCode(int eventType, int status) {
		// color stays 0 for statuses not listed in the switch below, such as 19 to 25. That 0
		// selects the neutral image where an event type has one.
		int color = 0;
		int colorId = 0;
		int cctvStatus = 0;
		// 상태에 따른 방향(color: 1, -1, 0)과 강조 여부(cctvStatus)
		switch (status) {
		case 1:
		case 2:
		case 12:
		case 27:
			color = 1;
			break;
		case 3:
		case 9:
		case 13:
		case 14:
			color = 1;
			cctvStatus = 1;
			break;
		case 4:
		case 5:
		case 15:
		case 26:
			color = -1;
			break;
		case 6:
		case 10:
		case 16:
		case 17:
			color = -1;
			cctvStatus = 1;
			break;
		}

		switch (eventType) {
		case 3:
			switch (color) {
			case -1:
				colorId = DrawableRes.imgShiftNegative;
				break;
			case 1:
				colorId = DrawableRes.imgShiftPositive;
				break;
			default:
				colorId = DrawableRes.imgShiftNeutral;
				break;
			}
			break;
		case 7:
			colorId = DrawableIds.imgPrimary;
			break;
		case 8:
			colorId = DrawableIds.imgSecondary;
			break;
		case 5:
		case 26:
		case 29:
		case 30:
			switch (color) {
			case -1:
				// cctvStatus is set only for statuses 3, 9, 13 and 14 (direction 1) and 6, 10, 16
				// and 17 (direction -1). Only those statuses get the Marked variant.
				colorId = (cctvStatus != 0) ? DrawableRes.imgZoneNegativeMarked : DrawableRes.imgZoneNegative;
				break;
			case 1:
				colorId = (cctvStatus != 0) ? DrawableRes.imgZonePositiveMarked : DrawableRes.imgZonePositive;
				break;
			default:
				colorId = DrawableRes.imgZoneNeutral;
				break;
			}
			break;
		case 6:
		case 27:
			switch (color) {
			case -1:
				colorId = (cctvStatus != 0) ? DrawableRes.imgLineNegativeMarked : DrawableRes.imgLineNegative;
				break;
			case 1:
				colorId = (cctvStatus != 0) ? DrawableRes.imgLinePositiveMarked : DrawableRes.imgLinePositive;
				break;
			default:
				colorId = DrawableRes.imgLineNeutral;
				break;
			}
			break;
		case 1:
			// A status with direction 0 gets imgFlowNegative here. Event 25 below does the reverse
			// and gives imgArrowPositive for direction 0.
			colorId = (color == 1) ? DrawableRes.imgFlowPositive : DrawableRes.imgFlowNegative;
			break;
		case 9:
			colorId = DrawableRes.imgFixed;
			break;
		case 12:
		case 13:
			colorId = DrawableRes.imgLeft;
			break;
		case 24:
			colorId = (color == 1) ? DrawableRes.imgArrowPositive : DrawableRes.imgArrowNegative;
			break;
		case 25:
			colorId = (color == -1) ? DrawableRes.imgArrowNegative : DrawableRes.imgArrowPositive;
			break;
		case 28:
			switch (color) {
			case -1:
				colorId = DrawableRes.imgFlowNegative;
				break;
			case 1:
				colorId = DrawableRes.imgFlowPositive;
				break;
			default:
				colorId = DrawableRes.imgFlowNeutral;
				break;
			}
			break;
		case 14:
			// Event type 14 ignores the computed direction and uses the raw status instead.
			switch (status) {
			case 19:
				colorId = DrawableRes.imgStatus19;
				break;
			case 20:
				colorId = DrawableRes.imgStatus20;
				break;
			case 21:
				colorId = DrawableRes.imgStatus21;
				break;
			case 22:
				colorId = DrawableRes.imgStatus22;
				break;
			case 23:
				colorId = DrawableRes.imgStatus23;
				break;
			case 24:
				colorId = DrawableRes.imgStatus24;
				break;
			case 25:
				colorId = DrawableRes.imgStatus25;
				break;
			default:
				colorId = DrawableRes.imgStatusOther;
				break;
			}
			break;
		default:
			// An eventType of zero or below leaves colorId at 0, so the result comes from the
			// fallback below.
			if (eventType > 0) {
				colorId = DrawableRes.imgEnter;
			}
			break;
		}

		// Example: eventType 0 with status 7 leaves colorId at 0, so imageForType(7) returns
		// imgComeBack. With status 0 as well, the result is imgEnter.
		if (colorId != 0) {
			return colorId;
		} else if (status > 0) {
			return imageForType(status);
		} else {
			return DrawableRes.imgEnter;
		}
	}
}
