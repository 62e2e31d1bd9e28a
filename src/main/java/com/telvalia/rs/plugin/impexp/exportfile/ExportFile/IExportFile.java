package com.telvalia.rs.plugin.impexp.exportfile.ExportFile;

import org.json.JSONArray;

/**
 * 生成导出文件接口
 */
public interface IExportFile {
	/**
	 * 根据条件生成导出文件，返回文件路径
	 * 
	 * @param condition
	 * @return
	 * @throws Exception
	 */
	JSONArray exportFile(String condition) throws Exception;
}
