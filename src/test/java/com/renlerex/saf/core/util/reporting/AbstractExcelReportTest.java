/*
 * Checks where AbstractExcelReport.addPictureToCell anchors a picture in an xls workbook, by
 * reading back the HSSF client anchor of the shape it adds. An anonymous subclass stubs save so
 * the abstract report can be built.
 */
package com.renlerex.saf.core.util.reporting;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFPicture;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.Test;

/** A picture put into a cell of an older binary workbook is inset within that cell. */
public class AbstractExcelReportTest
{
	@Test
	public void binaryWorkbookPictureIsInsetWithinItsCell() throws Exception
	{
		AbstractExcelReport report = new AbstractExcelReport(AbstractExcelReport.Format.xls)
		{
			@Override
			public boolean save(Component parent, File file)
			{
				return false;
			}
		};
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		// The 4 by 4 PNG goes into the workbook first, so extractPictures has a picture to return
		// at index 0.
		report.workbook.addPicture(png.toByteArray(), Workbook.PICTURE_TYPE_PNG);
		Sheet sheet = report.workbook.createSheet();
		// The report draws through this patriarch, and its first child is read back below as the
		// added picture.
		report.drawingPatriarch = sheet.createDrawingPatriarch();

		report.addPictureToCell(sheet, sheet.createRow(2).createCell(1), 2, 1, report.extractPictures(sheet)[0]);

		HSSFClientAnchor anchor = (HSSFClientAnchor) ((HSSFPicture) ((HSSFPatriarch) report.drawingPatriarch)
				.getChildren().get(0)).getAnchor();
		// The order is column, dx, row, dy for each corner. HSSF measures dx in 1024ths of a
		// column and dy in 256ths of a row. So the picture spans column 1 from 16 to 1008 and row
		// 2 from 4 to 252, and stays inset on every side of cell (2, 1).
		assertEquals("1 16 1 1008 2 4 2 252", anchor.getCol1() + " " + anchor.getDx1() + " " + anchor.getCol2() + " "
				+ anchor.getDx2() + " " + anchor.getRow1() + " " + anchor.getDy1() + " " + anchor.getRow2() + " "
				+ anchor.getDy2());
	}
}
