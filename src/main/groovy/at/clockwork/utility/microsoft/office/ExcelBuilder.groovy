/*
 * Loads a legacy binary Excel workbook from a file, walks one of its sheets row by row, and can
 * write it back out after changing a fixed block of rows. The iteration methods set the fields
 * `labels` and `row` on the builder and make the builder the delegate of the caller's closure.
 * Inside that closure, `cell` and bare property names then read from the current row, either by
 * column position or by lower-cased header text. `cell` and property lookups therefore depend on
 * `eachLine` having set `row` first.
 */
package at.clockwork.utility.microsoft.office

import at.clockwork.utility.Log

import org.apache.poi.hssf.usermodel.HSSFWorkbook
import org.apache.poi.ss.usermodel.Cell
import org.apache.poi.ss.usermodel.CellStyle
import org.apache.poi.ss.usermodel.DataFormat
import org.apache.poi.ss.usermodel.DateUtil
import org.apache.poi.hssf.usermodel.HSSFCell
import org.apache.poi.hssf.usermodel.HSSFRow
import org.apache.poi.hssf.usermodel.HSSFSheet

public class ExcelBuilder {

    /**
     * `workbook` is set once by the constructor, while each `eachLine` call overwrites `labels`
     * (only when labels are requested) and `row`.
     */
    def workbook, labels, row

    ExcelBuilder(String fileName) {
        new File(fileName).withInputStream { stream ->
            workbook = new HSSFWorkbook(stream)
        }
    }

    /**
     * Any Groovy-false value (null, 0, empty string) selects the first sheet; `3` or `"3"` selects
     * the fourth sheet by position, and any other string such as `"Data"` looks the sheet up by
     * name.
     */
    def getSheet(def idx) {
        def sheet = null

        if(!idx)
            idx = 0

        if(idx instanceof Number) {
            sheet = workbook.getSheetAt(idx)
        }
        else if(idx ==~ /^\d+$/) {  // turn numeric strings into integer values
            sheet = workbook.getSheetAt(Integer.valueOf(idx))
        }
        else {
            sheet = workbook.getSheet(idx)
        }

        sheet
    }

    /**
     * The label is lower-cased to match the stored header text, so `"Name"` and `"NAME"` both find
     * a column headed `name`; numbers give the column. A missing cell or unknown label gives null.
     */
    public def cell(def idx) {
        // the value of idx could be an index of the column or the label of the column (if labels defined)
        if(labels && (idx instanceof String))
            idx = labels.indexOf(idx.toLowerCase())

        row.getCell(idx)
    }

    // unknown properties are resolved as cells of the current row
    def propertyMissing(String name) {
        cell(name)
    }

    /**
     * With `labels: true, offset: 2`, the header row is consumed first and two more rows are
     * skipped, so the closure starts at the fourth physical row. `max: 0` falls back to the
     * default because of the Elvis operator.
     */
    public def eachLine(Map params, Closure closure) {
        def offset = params.offset ?: 0 // number of lines to skip before iterating
        def max = params.max ?: 9999999
        def sheet = getSheet(params.sheet)
        def rowIterator = sheet.rowIterator()
        def linesRead = 0

        if(params.labels) {
            def firstLine = rowIterator.next()
            labels = firstLine.collect {it.toString().toLowerCase()}
        }

        offset.times{rowIterator.next()}

        closure.delegate = this

        // The post-increment lets exactly `max` rows through; with `max: 3` the closure runs three
        // times.
        while(rowIterator.hasNext() && linesRead++ < max) {
            row = rowIterator.next()
            closure.call(row)
        }
    }	

    /**
     * An empty map means first sheet, no header row, no skipping and effectively no row limit.
     */
    public def eachLine(Closure closure) {
        eachLine([:], closure)
    }	

    /**
     * Each row becomes a map of cell objects keyed `col0`, `col1` and so on, stopping at the first
     * falsy cell. A row with cells in A and B but none in C yields `[col0: A, col1: B]`.
     */
    public List getEachLineAsList() {
        List table = []

        eachLine{
            Log.printToStdout("line --")

            def line = [:]
            for(int i = 0; true; i++) {
                def value = cell(i)

                if(!value)
                    break

                line["col${i}"] = value

                // The switch only logs by cell type; the map built above is not altered.
                switch(value.cellType){
                    case Cell.CELL_TYPE_NUMERIC:
                        if(value) {
                            Log.printToStdout("${value.dateCellValue}")
                            Log.printToStdout("Cell.CELL_TYPE_NUMERIC: value=${value} / ${value.getClass()} / cellType=${value.cellType}/ ${value.numericCellValue.getClass()} / ${value.numericCellValue}")
                        }
                        break
                    case Cell.CELL_TYPE_STRING:
                        if(value)
                            Log.printToStdout("Cell.CELL_TYPE_STRING: value=${value} / ${value.getClass()} / ${value.stringCellValue}")
                        break
                    case Cell.CELL_TYPE_BOOLEAN:
                        if(value)           
                            Log.printToStdout("Cell.CELL_TYPE_BOOLEAN: value=${value} / ${value.getClass()} / ${value.booleanCellValue}")
                        break
                    case Cell.CELL_TYPE_FORMULA:
                        if(value)
                            Log.printToStdout("Cell.CELL_TYPE_FORMULA: value=${value} / ${value.getClass()} / ${value.cellFormula}")
                        break
                    case Cell.CELL_TYPE_BLANK:
                        if(value)
                            Log.printToStdout("Cell.CELL_TYPE_BLANK: value=${value} / ${value.getClass()} / ${value.richStringCellValue}")
                        break
                    case Cell.CELL_TYPE_ERROR:
                        if(value)
                            Log.printToStdout("Cell.CELL_TYPE_ERROR: value=${value} / ${value.getClass()} / ${value.errorCellString}")
                            break
                }
            }
            // Assigning with `+=` appends the map as a single element and produces a new list.
            table += line
        }

        table
    }

    /**
     * Only zero-based rows 8 to 10 of the first sheet are edited. Formulas are then recalculated
     * and the whole workbook is written to `fileName`.
     */
    public def write(String fileName) {
        HSSFSheet sheet = workbook.getSheetAt(0)

        // the last row of this sheet (rows are numbered starting from 0) that contains values
        int totalRows = sheet.getLastRowNum()

        // update the rows 8 to 10 (as far as they exist)
        for(int current = 8; current <= totalRows && current < 11; current++){

            // get the existing row (a row that was never created is left out)
            HSSFRow row = sheet.getRow(current)
            if(row == null) continue

            // set some value in cell 15
            Cell cell15 = row.getCell(15)
            // `getCell` gives null for a cell that was never created, so the cell is created on
            // demand.
            if(cell15 == null) {
                cell15 = row.createCell(15)
            }
            cell15.setCellType(Cell.CELL_TYPE_STRING)
            cell15.setCellValue("some value")

            Cell cell0 = row.getCell(0)
            if(cell0 == null) {
                cell0 = row.createCell(0)
            }
            Log.printToStdout("0a: " + cell0.getCellStyle().getDataFormatString())
            Log.printToStdout("0b: " +  cell0.getCellType())

            CellStyle cellStyle = workbook.createCellStyle()
            DataFormat poiFormat = workbook.createDataFormat()

            Cell cell1 = row.getCell(1)
            if(cell1 == null) {
                Log.printToStdout("null!")
                cell1 = row.createCell(1)
            }

            // times are stored as fractions of a day
            cell1.setCellValue(DateUtil.convertTime("4:30:00"))

            HSSFCell cell2 = row.getCell(2)

            if(cell2 == null) {
                cell2 = row.createCell(2)
            }

            // Excel's base date in milliseconds since the epoch
            Long lBaseDate = -2209078800000

            // `4 * 60 * 60 * 1000L` is four hours, 14,400,000 ms, added to the base date; the
            // result is only logged.
            Long lDate = lBaseDate + (4 * 60 * 60 * 1000L)
            Date date = new Date(lDate)
            Log.printToStdout("new Date=${date}")

            // Times are stored as fractions of a day: 11:30 becomes 11.5 / 24 ≈ 0.479, and 4:30
            // above becomes 0.1875.
            cell2.setCellValue(DateUtil.convertTime("11:30:00"))
        }
        // evaluate all formulas
        workbook.getCreationHelper().createFormulaEvaluator().evaluateAll()
        // Opening the output stream truncates the target file, which may be the same path the
        // workbook was loaded from.
        FileOutputStream fos = new FileOutputStream(fileName)
        workbook.write(fos)
        fos.close()
    }
}
