/*
 * Writes a list of string rows to a single-sheet .xls file with JExcelAPI and returns the File.
 * Each array becomes one row and each element one cell, with a thin border and vertical centring.
 * The first two rows are bold, and the first row is made taller. On any failure the stream is
 * closed, the partial file is deleted and an IllegalStateException is thrown, so callers get a
 * File only when writing has finished.
 */
package com.jallarex.framework.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import jxl.Workbook;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.ScriptStyle;
import jxl.format.UnderlineStyle;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.springframework.stereotype.Service;

import util.LogUtil;

@Service("export")
public class ExportXlsUtil {

	/**
	 * 生成excel文件，保存在本地，文件名称为fileName加.xls
	 * @param data
	 * @param fileName
	 */
	public File executeCreateXlsFile(List<String[]> data,String fileName){
		// ".xls" is appended to fileName, so "report" gives report.xls, resolved against the
		// working directory unless fileName contains a path.
		File file = new File(fileName+".xls");
		OutputStream os = null;
		try{
			//文件已经存在时，删除
			if(file!=null || file.exists()){
				file.delete();
			}
			file.createNewFile();
			os = new FileOutputStream(file);

			WritableWorkbook book = Workbook.createWorkbook(os);

			WritableSheet sheet = book.createSheet("第一页", 0);

			// A null or empty list still produces a valid workbook holding one blank sheet.
			if(data!=null && data.size()>0){
				for(int i=0; i<data.size(); i++){
					String[] row = data.get(i);
					for(int j=0;j<row.length;j++){
						if(i==0){
							sheet.setRowView(0, 1000);
						}
						// Every used column gets width 20; the row-0 height of 1000 is set again
						// for each cell of the first row.
						sheet.setColumnView(j, 20);
						//第j列，第i行
						Label label = new Label(j,i,row[j]);

						//设置样式字体
						WritableFont titleWf = null;
						//前两行字体加粗
						if(i==0 || i==1){
							titleWf = new WritableFont(WritableFont.createFont("仿宋_GB2312"),14,WritableFont.BOLD,false,
									UnderlineStyle.NO_UNDERLINE,Colour.BLACK,ScriptStyle.NORMAL_SCRIPT);
						}else{
							titleWf = new WritableFont(WritableFont.createFont("仿宋_GB2312"),14,WritableFont.NO_BOLD,false,
									UnderlineStyle.NO_UNDERLINE,Colour.BLACK,ScriptStyle.NORMAL_SCRIPT);
						}


						WritableCellFormat wcf = new WritableCellFormat(titleWf);
						wcf.setVerticalAlignment(VerticalAlignment.CENTRE);
						wcf.setBorder(Border.ALL, BorderLineStyle.THIN);
						label.setCellFormat(wcf);
						sheet.addCell(label);
					}

				}
			}
			// The workbook must be written and closed before the stream is flushed and closed, or
			// the file is left without its content.
			book.write();
			book.close();
			os.flush();
			os.close();
		}catch(Exception e){
			LogUtil.error(e);
			// 生成失败时关闭文件并删除不完整的文件，让调用方得知失败
			try{
				if(os!=null){
					os.close();
				}
			}catch(Exception closeError){
				LogUtil.error(closeError);
			}
			file.delete();
			throw new IllegalStateException("生成excel文件失败: "+file, e);
		}
		return file;
	}
}
