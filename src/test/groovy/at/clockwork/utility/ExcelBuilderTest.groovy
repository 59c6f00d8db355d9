/*
 * Exercises ExcelBuilder against a small workbook that each test writes to a temporary .xls file.
 * builder() fixes the layout that every assertion depends on. eachLine is checked for label-named
 * cells, row offsets, row limits and sheet selection. eachLineAsList is checked for its full
 * per-row maps, and write for the cells it fills in an existing sheet.
 */
package at.clockwork.utility

import at.clockwork.utility.microsoft.office.ExcelBuilder
import org.apache.poi.hssf.usermodel.HSSFWorkbook
import org.apache.poi.ss.usermodel.DateUtil
import org.junit.Test

class ExcelBuilderTest {
    /**
     * JUnit builds a new instance for every test, so each test writes its workbook to its own temp
     * file.
     */
    File file = File.createTempFile("excel", ".xls")

    ExcelBuilder builder() {
        def workbook = new HSSFWorkbook()
        def sheet = workbook.createSheet("Data")
        def header = sheet.createRow(0)
        ["Name", "Count", "Done", "Twice"].eachWithIndex { String label, int i -> header.createCell(i).setCellValue(label) }
        (1..11).each { int n ->
            def row = sheet.createRow(n)
            row.createCell(0).setCellValue("row$n".toString())
            row.createCell(1).setCellValue(n as double)
            // Row 11 gets no Done cell, so the last data row reads null in that column.
            if (n < 11) row.createCell(2).setCellValue(n % 2 == 0)
            // Sheet row n is spreadsheet row n+1, so each formula doubles its own row's Count; for
            // example, row 3 holds B4*2.
            row.createCell(3).setCellFormula("B${n + 1}*2")
            // A blank cell with no value still appears as a col4 key in eachLineAsList.
            row.createCell(4)
        }
        workbook.createSheet("Other").createRow(0).createCell(0).setCellValue("other")
        file.withOutputStream { workbook.write(it) }
        new ExcelBuilder(file.path)
    }

    @Test
    void eachLineWithParams() {
        def excel = builder()
        List seen = []
        // With labels the header names the cells (count), and offset 2 skips row1 and row2 before
        // max stops after three rows.
        excel.eachLine(labels: true, offset: 2, max: 3, sheet: "Data") { seen << [cell(0).stringCellValue, count.numericCellValue] }
        assert seen == [["row3", 3d], ["row4", 4d], ["row5", 5d]]
        seen = []
        // Both the string "1" and the integer 1 select the second sheet by index.
        excel.eachLine(sheet: "1") { seen << cell(0).stringCellValue }
        assert seen == ["other"]
        excel.eachLine(sheet: 1) { seen << cell(0).stringCellValue }
        assert seen == ["other", "other"]
        seen = []
        // Offset 10 leaves only row11; the missing Done cell and the unknown label nothing both
        // read as null.
        excel.eachLine(labels: true, offset: 10) { seen << [cell(2), done, cell(3).cellFormula, twice.cellFormula, nothing] }
        assert seen == [[null, null, "B12*2", "B12*2", null]]
    }

    @Test
    void eachLineAsList() {
        def excel = builder()
        int rows = 0
        excel.eachLine { rows++ }
        // Without labels the header row is counted too: 1 header plus 11 data rows gives 12.
        assert rows == 12
        List table = excel.eachLineAsList
        assert table.size() == 12 && table[1].keySet() == ["col0", "col1", "col2", "col3", "col4"] as Set
        assert table[1].col3.cellFormula == "B2*2" && table[2].col2.booleanCellValue
    }

    @Test
    void write() {
        File out = File.createTempFile("written", ".xls")
        builder().write(out.path)
        def sheet = new HSSFWorkbook(out.newInputStream()).getSheetAt(0)
        (8..10).each { int n ->
            def row = sheet.getRow(n)
            assert row.getCell(15).stringCellValue == "some value"
            // write fills rows 8 to 10 with two times stored as Excel day fractions and a text in
            // column 15, and leaves row 7 alone.
            assert row.getCell(1).numericCellValue == DateUtil.convertTime("4:30:00")
            assert row.getCell(2).numericCellValue == DateUtil.convertTime("11:30:00")
        }
        assert sheet.getRow(7).getCell(15) == null
        def gap = builder()
        // Dropping row 9 checks that write skips a missing row instead of creating it, yet still
        // fills row 10.
        gap.workbook.getSheetAt(0).with { removeRow(getRow(9)) }
        gap.write(out.path)
        sheet = new HSSFWorkbook(out.newInputStream()).getSheetAt(0)
        assert sheet.getRow(9) == null && sheet.getRow(10).getCell(15).stringCellValue == "some value"
    }
}
