package com.af.plugin;

public class Intercept {

	/**
	 * 自定义字符串截取工具类,定义截取的标准
	 * @param param 源字符串
	 * @param regx 表达式
	 * @return 支持表达式截取字符串,返回字符串数组
	 */
	public String[] intercept(String param,String regx){
		// regx is a regular expression, so characters such as $ or | must be escaped to match
		// literally.
		return param.split(regx);
	}
	/**
	 * 自定义字符串截取工具类（默认规则使用$）
	 * @param param 截取字符串
	 * @return 返回字符串数组
	 */
	public String[] intercept(String param){
		System.out.print(param.split("\\$"));
		return param.split("\\$");
	}

	/**
	 * 从右至左获取,截取字符串
	 * @param param 源字符串
	 * @param number 获取第几个值 （从右至左）
	 * @return 获取截取的第N个值
	 */
	public String getRegex(String param,int number){
		String[] params = param.split("\\$");
		// Counts from the right: for "a$b$c", 1 gives "c" and 3 gives "a"; 0 or more than the part
		// count throws.
		return params[params.length-number];

	}

}
