/*
 * Tests CSVCreator, which turns a list of entities into CSV bytes through one extractor function
 * per column, and the DATE_TIME decoration of download file names. The expected strings fix the
 * format: semicolons between cells, newlines between lines and no trailing newline.
 */
package ch.ethz.id.sws.swc.core.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.ethz.id.sws.swc.core.util.CSVCreator.Encoding;
import ch.ethz.id.sws.swc.core.util.DownloadServiceHandler.FileNameDecoration;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/** J15: the CSV content of a download and the name the download gets. */
class CSVDownloadTest {

	private record Row(String name, String amount) {
	}

	@Test
	void csvHasTitlesAndOneLinePerEntity() throws Exception {
		CSVCreator<Row> csv = new CSVCreator<>(List.of(new Row("M\u00fcller", "12.50"), new Row("Doe", "3")))
				.setColumnTitles("Name", "Amount").setProcessors(Row::name, Row::amount);

		// The title line is unquoted, and the name cells are quoted in both rows, while the
		// amounts are not.
		assertEquals("Name;Amount\n\"M\u00fcller\";12.50\n\"Doe\";3",
				new String(csv.process(), StandardCharsets.UTF_8));
	}

	@Test
	void cellsThatWouldBreakTheColumnsAreQuoted() throws Exception {
		CSVCreator<Row> csv = new CSVCreator<>(List.of(new Row("say \"hi\"", "1;2"), new Row(null, "3\n4")))
				.setProcessors(Row::name, Row::amount);

		// A quote inside a cell is doubled and the whole cell quoted, and a cell holding a
		// semicolon or a newline is quoted. A null value gives an empty, unquoted cell, and
		// without titles there is no header line.
		assertEquals("\"say \"\"hi\"\"\";\"1;2\"\n;\"3\n4\"", new String(csv.process(), StandardCharsets.UTF_8));
	}

	@Test
	void windowsEncodingWritesLatin1() throws Exception {
		CSVCreator<Row> csv = new CSVCreator<>(List.of(new Row("\u00e4", "1"))).setProcessors(Row::name)
				.setEncoding(Encoding.WINDOWS);

		// In Latin-1 the umlaut is the single byte 0xe4, where UTF-8 would write two bytes.
		assertArrayEquals(new byte[] { '"', (byte) 0xe4, '"' }, csv.process());
	}

	@Test
	void dateTimeNameCarriesHourMinuteSecond() {
		SimpleDateFormat format = new SimpleDateFormat("_yyyy-MM-dd-HHmmss");
		// The time is formatted before and after the call, so the test still passes if the second
		// changes while the name is made.
		String before = format.format(new Date());
		String name = FileNameDecoration.DATE_TIME.format("report", "csv");
		String after = format.format(new Date());

		assertTrue(Arrays.asList(before, after).stream().anyMatch(time -> name.startsWith("report" + time)), name);
		assertTrue(name.endsWith(".csv"), name);
	}
}
