package ch.ethz.id.sws.swc.core.util;

import static java.util.stream.Collectors.joining;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Pattern;

/**
 * Utility class to create a CSV-style file of typed entities. Provide a function
 * which transforms an entity into a String representation. The separator is ';'
 * 
 *
 * @param <T>
 *            Type of the entity to serialize
 */
public class CSVCreator<T> implements IDownloadContent{

    /**
     * Cells are joined with ";" and lines with "\n", with no trailing newline.
     */
    private static final String SEP = ";";
    private static final String NL = "\n";

    public static enum Encoding {
        /**
         * WINDOWS maps to ISO-8859-1, so characters outside Latin-1 are replaced on encoding.
         */
        UTF8("UTF-8"), WINDOWS("ISO-8859-1");

        private final String charset;

        private Encoding(String name) {
            this.charset = name;
        }

        public String getCharset() {
            return charset;
        }
    }

    private static final Encoding DFT_ENCODING = Encoding.UTF8;
    /**
     * Any ASCII letter or German umlaut, the separator, a quote or a line break marks a cell as
     * text, which is then quoted; purely numeric cells stay unquoted.
     */
    private static final Pattern CHARS = Pattern.compile("[a-zA-Z\u00fc\u00e4\u00f6\u00dc\u00c4\u00d6;\"\r\n]");

    private final List<T> results;
    private final List<String> titles;
    private final List<Function<T, String>> processors;

    private Encoding encoding;

    /**
     * The list is kept by reference, so later changes to it are reflected in process().
     */
    public CSVCreator(List<T> results) {
        this.results = results;
        this.titles = new ArrayList<>(17);
        this.processors = new ArrayList<>(17);
        this.encoding = DFT_ENCODING;
    }

    /**
     * Set the processor method to one or more entities. Required, otherwise no
     * output is produced. Also the order in which are provided determines the
     * order of the attributes of an entity in the output.
     * 
     * @param processors
     *            Processor method instance to process an entity to String.
     * @return CSVCreator updated with the processor methods.
     */
    @SuppressWarnings("unchecked")
    public CSVCreator<T> setProcessors(Function<T, String>... processors) {
        // Calls add to existing processors; calling twice appends columns rather than replacing
        // them.
        this.processors.addAll(Arrays.asList(processors));
        return this;
    }

    /**
     * Adds title columns to the top of the output. If no titles are provided
     * then titles are ignored. If is it preferred to not have titles, but only
     * the entity attribue strings then just leave this method uncalled.
     * 
     * @param titles
     *            One or more columns title. The order matches with the order of
     *            processors of an entity.
     * @return CSVCreator updated with the titles.
     */
    public CSVCreator<T> setColumnTitles(String... titles) {
        // Appends as well; the title count is not checked against the processor count.
        this.titles.addAll(Arrays.asList(titles));
        return this;
    }

    /**
     * Set the encoding used. If not set the default is used.
     * 
     * @param encoding
     *            The encoding to use.
     * @return CSVCreator updated with the encoding.
     */
    public CSVCreator<T> setEncoding(Encoding encoding) {
        this.encoding = encoding;
        return this;
    }

    /**
     * This is the end-method which starts the processing of the members. It
     * returns the bytes get send to the client. Empty lines are skipped.
     * 
     * @return Bytes send to client. This can be saved as a file on the clients
     *         drive.
     * @throws UnsupportedEncodingException
     *             If the charset of the given {@link Encoding} is not supported.
     */
    @Override
    public byte[] process() throws UnsupportedEncodingException {
        // Blank or whitespace-only lines, including an empty title row, are dropped, so an empty
        // result list with no titles yields zero bytes.
        List<String> processed = new ArrayList<>(results.size() + 1);
        addChecked(processed, getTitles());
        for (T t : results) {
            addChecked(processed, createLine(t));
        }
        String totalFile = processed.stream().collect(joining(NL));
        return totalFile.getBytes(encoding.getCharset());
    }

    private void addChecked(List<String> lines, String line) {
        if (!line.trim().isEmpty()) {
            lines.add(line);
        }
    }

    private String createLine(T t) {
        List<String> cells = new ArrayList<>(processors.size());
        for (Function<T, String> processor : processors) {
            cells.add(checked(processor.apply(t)));
        }
        return cells.stream().collect(joining(SEP));
    }

    /**
     * A null cell becomes empty; a text cell like ab"c becomes "ab""c".
     */
    private String checked(String text) {
        if (text == null) {
            return "";
        }
        if (isString(text)) {
            return String.format("\"%s\"", text.replace("\"", "\"\""));
        }
        return text;
    }

    private String getTitles() {
        return titles.stream().collect(joining(SEP));
    }

    private boolean isString(String text) {
        return CHARS.matcher(text).find();
    }
}
