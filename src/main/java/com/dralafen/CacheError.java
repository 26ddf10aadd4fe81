/*
 * Turns server error numbers, given as text or as int, into fixed Chinese user messages; the
 * string overload parses its input and delegates to the int overload, and any number without a
 * case gets the default retry message.
 */
package com.dralafen;

public class CacheError {

	public static String ErrorNo2String(String errorNo) {
		// Starts at Integer.MAX_VALUE so that null, empty or non-numeric input, which makes
		// parseInt throw NumberFormatException, falls through to the default message; for example
		// "abc" stays MAX_VALUE and gets the retry text, while "1005" parses to 1005.
		int intErrorNo = Integer.MAX_VALUE;
		try {
			intErrorNo = Integer.parseInt(errorNo);
		} catch (NumberFormatException ne) {
		}
		return ErrorNo2String(intErrorNo);
	}
	
	/**
	 * The cases are not in numeric order, but each ends in break, so their order does not matter
	 * and a new code needs only its own case with a break.
	 */
	public static String ErrorNo2String(int intErrorNo) {
		String strErrorCode = "";
        switch(intErrorNo) 
    	{    
    		case 1:
    			strErrorCode = "非0失败";
    			break;
    		case 10:
    			strErrorCode = "实体不存在";
    			break;
    		
    		case 1001:
    			strErrorCode = "手机号已注册";
    			break;
    		case 1009:
    			strErrorCode = "验证码过期";
    			break;
    		case 1003:
    			strErrorCode = "密码和用户名相同";
    			break;
    		case 1004:
    			strErrorCode = "密码和手机号相同";
    			break;
    		case 1010:
    			strErrorCode = "验证失败，用户名或密码错误";
    			break;
    		case 1002:
    			strErrorCode = "验证码错误";
    			break;
    		case 1011:
    			strErrorCode = "密码太简单，长度小于6位";
    			break;	
    		case 1000:
    			strErrorCode = "账号未注册";
    			break;	
    		case 1005:
    			strErrorCode = "密码错误";
    			break;	
    		case 1006:
    			strErrorCode = "账号被删除";
    			break;
    		case 1007:
    			strErrorCode = "账号被冻结";
    			break;
    		case 1008:
    			strErrorCode = "账号未激活";
    			break;	
    		case 1012:
    			strErrorCode = "头像上传失败";
    			break;	
    		case 2001:
    			strErrorCode = "短信发送失败";
    			break;
    		case 2002:
    			strErrorCode = "手机号码格式不正确";
    			break;
    		case 1013:
    			strErrorCode = "您的技术点列表已经包含该技术点";
    			break;
    		case 3001:
    			strErrorCode = "技术点已存在";
    			break;
    		case 4001:
    			strErrorCode = "基础数据查询失败";
    			break;
    		case 4002:
    			strErrorCode = "无此地区等级，地区等级必须为1、2、3";
    			break;
    		case 4003:
    			strErrorCode = "无此相关职务组别代码，组别代码必须在1到10之间";
    			break;
    		case 5000:
    			strErrorCode = "链接第三方失败";
    			break;
    		case 5001:
				strErrorCode = "第三方验证失败";
				break;
    		case 2003:
    			strErrorCode = "上传文件到服务器失败";
    			break;
    		case 2004:
    			strErrorCode = "文件超出最多允许范围";
    			break;
    		case 2005:
    			strErrorCode = "文件类型不匹配";
    			break;
    		case 10001:
    			strErrorCode = "学校为空";
    			break;
    		case 10002:
    			strErrorCode = "项目名为空";
    			break;
    		case 10003:
    			strErrorCode = "作品不存在";
    			break;
    		case 10004:
    			strErrorCode = "作品名称为空";
    			break;
    		// Catches every unlisted code, including 0 and negative numbers, so the result is
    		// never empty.
    		default:
    			strErrorCode = "请求失败，请稍后重试";
    			break;
    	}
        return strErrorCode;
	}
}
