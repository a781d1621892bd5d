/*
 * Runs external command-line programs to read and change messages (with severity, node, owner,
 * instructions and annotations) and turns their text output into Java maps, lists and count
 * strings. Each public method builds an argument list for one of two programs. The bridge program
 * always gets the credentials and the SQL runner path put in front of its arguments. The SQL
 * runner is called directly with a script name. Either way the list goes to callExecutable, which
 * starts the process, drains stdout and stderr on two InputStreamConsumer threads and wraps both
 * in an ExecutionResult. Private parsers then read the stdout lines, and any process error or
 * unparseable reply is thrown as the unchecked OMUException.
 */
package com.telviro.integration.hpomu;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HPOMUInteractionWrapper
{

    /**
     * The credentials go on the bridge command line of every bridge call after -u and -p; user is
     * also added to the SQL script arguments for the list and count queries.
     */
    private String user;
    private String password;
    /**
     * This default path stays in place unless the constructor receives a non-empty replacement.
     */
    private String bridgeExecutable = "/opt/xmatters/integrationagent/bin/XM-OMU-Bridge";
    /**
     * Run directly by callSQLExecutable and also handed to the bridge after -e, so both routes use
     * the same script runner.
     */
    private String sqlExecutable = "/opt/OV/bin/OpC/call_sqlplus.sh";

    public HPOMUInteractionWrapper(String bridgeExecutable, String sqlExecutable, String omu_user, String omu_password)
    {
        this.user = omu_user;
        this.password = omu_password;
        // A null or empty argument leaves the field default in place, which is why the shorter
        // constructors can simply pass null.
        if (bridgeExecutable != null && bridgeExecutable.length() != 0)
        {
            this.bridgeExecutable = bridgeExecutable;
        }
        if (sqlExecutable != null && sqlExecutable.length() != 0)
        {
            this.sqlExecutable = sqlExecutable;
        }
    }

    public HPOMUInteractionWrapper(String omu_user, String omu_password)
    {
        // Uses both default program paths.
        this(null, null, omu_user, omu_password);
    }

    public HPOMUInteractionWrapper(String bridgeExecutable, String omu_user, String omu_password)
    {
        // Keeps the default SQL runner path.
        this(bridgeExecutable, null, omu_user, omu_password);
    }

    /**
     * Retrieves information for a single message.
     *
     * @param message_id
     * A String containing the message id
     * @return
     * A Map containing information about the message
     */
    public Map<String, Object> getMessage(String message_id)
    {
        // LinkedHashMap keeps the fields in the order the bridge printed them, followed by
        // Instructions and Annotations.
        Map<String, Object> details = new LinkedHashMap<String, Object>();
        // Three bridge calls run in a fixed order; the first one that fails throws OMUException,
        // and whatever earlier calls gathered is discarded.
        ExecutionResult result = callBridgeExecutable("--get-message", message_id);
        if (result.isErrorEncountered())
        {
            throw new OMUException(result.getErrorMessage());
        }
        // Fails when a non-blank output line has no usable separator; the thrown message then
        // carries the parser's error string.
        boolean analysisSuccessful = analyzeResults(details, result);
        if (!analysisSuccessful)
        {
            throw new OMUException(result.getErrorMessage());
        }

        List<String> instructions = new ArrayList<String>();
        result = callBridgeExecutable("--get-instructions", message_id);
        if (result.isErrorEncountered())
        {
            throw new OMUException(result.getErrorMessage());
        }
        analysisSuccessful = analyzeInstructionResults(instructions, result);
        if (!analysisSuccessful)
        {
            throw new OMUException(result.getErrorMessage());
        }
        // Stored after the message fields, so a bridge field that is literally named Instructions
        // would be replaced by this list.
        details.put("Instructions", instructions);

        List<Map<String, String>> annotations = new ArrayList<Map<String, String>>();
        result = callBridgeExecutable("--get-annotations", message_id);
        if (result.isErrorEncountered())
        {
            throw new OMUException(result.getErrorMessage());
        }
        analysisSuccessful = analyzeAnnotationResults(annotations, result);
        if (!analysisSuccessful)
        {
            throw new OMUException(result.getErrorMessage());
        }
        details.put("Annotations", annotations);

        return details;
    }

    /**
     * Retrieves a sorted list of critical messages.
     *
     * @param maxMessages
     * How many messages to retrieve
     * @return
     * A List of Maps, each containing information for a given message
     */
    public List<Map<String, Object>> getSortedCriticalMessages(int maxMessages)
    {
        List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
        // The script argument joins the limit and the user with a hyphen, so maxMessages 5 and
        // user "op" give "5-op".
        ExecutionResult result = callSQLExecutable("critical_messages", Integer.toString(maxMessages) + "-" + user);
        if (result == null || result.isErrorEncountered())
        {
            throw new OMUException(result.getErrorMessage());
        }

        // This call may already have set Count from a Total line; the count script below
        // overwrites it when that script succeeds.
        boolean analysisSuccessful = analyzeResults(messages, result);
        if (!analysisSuccessful)
        {
            throw new OMUException(result.getErrorMessage());
        }

        // A failing count call is ignored, so the list is still returned, just without a refreshed
        // Count.
        result = callSQLExecutable("count_critical_messages", user);
        if (!result.isErrorEncountered())
        {
            String countStr = analyzeCountResults(result);
            // analyzeCountResults always returns a string that starts with "Count:", so
            // substring(6) removes exactly that prefix. "Count:17" gives "17", and a reply without
            // a digits-only line gives "Unknown".
            if (countStr.startsWith("Count:") && messages.size() > 0)
            {
                Map<String, Object> firstEntry = messages.get(0);
                firstEntry.put("Count", countStr.substring(6));
            }
        }

        return messages;
    }

    /**
     * Retrieves a sorted list of major messages.
     *
     * @param maxMessages
     * How many messages to retrieve
     * @return
     * A List of Maps, each containing information for a given message
     */
    public List<Map<String, Object>> getSortedMajorMessages(int maxMessages)
    {
        List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
        // Same query shape as the critical list, with "limit-user" as the single script argument.
        ExecutionResult result = callSQLExecutable("major_messages", Integer.toString(maxMessages) + "-" + user);
        if (result == null || result.isErrorEncountered())
        {
            throw new OMUException(result.getErrorMessage());
        }
        boolean analysisSuccessful = analyzeResults(messages, result);
        if (!analysisSuccessful)
        {
            throw new OMUException(result.getErrorMessage());
        }

        // Same count merge as in getSortedCriticalMessages: the count replaces Count on the first
        // row only on success.
        result = callSQLExecutable("count_major_messages", user);
        if (!result.isErrorEncountered())
        {
            String countStr = analyzeCountResults(result);
            if (countStr.startsWith("Count:") && messages.size() > 0)
            {
                Map<String, Object> firstEntry = messages.get(0);
                firstEntry.put("Count", countStr.substring(6));
            }
        }

        return messages;
    }

    /**
     * Retrieves a sorted list of messages owned by the integration user.
     *
     * @param maxMessages
     * How many messages to retrieve
     * @return
     * A List of Maps, each containing information for a given message
     */
    public List<Map<String, Object>> getSortedOwnedMessages(int maxMessages)
    {
        List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();

        // Owned messages come from the bridge rather than the SQL runner, and no count call
        // follows. Count is therefore set only if the bridge output carries a Total line.
        ExecutionResult result = callBridgeExecutable("--get-owned-messages", Integer.toString(maxMessages));
        if (result.isErrorEncountered())
        {
            throw new OMUException(result.getErrorMessage());
        }
        boolean analysisSuccessful = analyzeResults(messages, result);
        if (!analysisSuccessful)
        {
            throw new OMUException(result.getErrorMessage());
        }
        return messages;
    }

    /**
     * Retrieves a sorted list of active messages.
     *
     * @param maxMessages
     * How many messages to retrieve
     * @return
     * A List of Maps, each containing information for a given message
     */
    public List<Map<String, Object>> getSortedActiveMessages(int maxMessages)
    {
        List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
        // Same "limit-user" argument form as the other SQL-backed list methods.
        ExecutionResult result = callSQLExecutable("active_messages", Integer.toString(maxMessages) + "-" + user);
        if (result.isErrorEncountered())
        {
            throw new OMUException(result.getErrorMessage());
        }
        boolean analysisSuccessful = analyzeResults(messages, result);
        if (!analysisSuccessful)
        {
            throw new OMUException(result.getErrorMessage());
        }

        // A count failure is ignored here as well, and the fetched rows are still returned.
        result = callSQLExecutable("count_active_messages", user);
        if (!result.isErrorEncountered())
        {
            String countStr = analyzeCountResults(result);
            if (countStr.startsWith("Count:") && messages.size() > 0)
            {
                Map<String, Object> firstEntry = messages.get(0);
                firstEntry.put("Count", countStr.substring(6));
            }
        }

        return messages;
    }

    /**
     * Retrieves the number of critical messages.
     *
     * @return
     * A String containing the total number of messages
     */
    public String getCountCriticalMessages()
    {
        // Returns the prefixed string unchanged, for example "Count:17" or "Count:Unknown", so
        // callers strip the prefix themselves.
        ExecutionResult result = callSQLExecutable("count_critical_messages", user);
        if (result == null || result.isErrorEncountered())
        {
            throw new OMUException(result.getErrorMessage());
        }
        return analyzeCountResults(result);
    }

    /**
     * Retrieves the number of major messages.
     *
     * @return
     * A String containing the total number of messages
     */
    public String getCountMajorMessages()
    {
        ExecutionResult result = callSQLExecutable("count_major_messages", user);
        if (result == null || result.isErrorEncountered())
        {
            throw new OMUException(result.getErrorMessage());
        }
        return analyzeCountResults(result);
    }

    /**
     * Retrieves the number of messages owned by the integration user.
     *
     * @return
     * A String containing the total number of messages
     */
    public String getCountOwnedMessages()
    {
        // Only the option name is passed; the bridge works out the owner from the credentials
        // placed in front of it.
        ExecutionResult result = callBridgeExecutable("--count-owned-messages");
        if (result.isErrorEncountered())
        {
            throw new OMUException(result.getErrorMessage());
        }
        return analyzeCountResults(result);
    }

    /**
     * Retrieves the number of active messages.
     *
     * @return
     * A String containing the total number of messages
     */
    public String getCountActiveMessages()
    {
        // The SQL runner receives only the user as its argument, without a limit.
        ExecutionResult result = callSQLExecutable("count_active_messages", user);
        if (result.isErrorEncountered())
        {
            throw new OMUException(result.getErrorMessage());
        }
        return analyzeCountResults(result);
    }

    /**
     * Retrieves a list of Messages that match a given script and filter.
     *
     * @param script
     * A String containing a given script, e.g., "active_messages"
     * @param filter
     * A String containing a filter, which varies per script
     * @param maxMessages
     * How many messages to retrieve
     * @return
     * A List Maps, one Map for each message
     */
    public List<Map<String, Object>> getMessagesBySearch(String script, String filter, int maxMessages)
    {
        List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
        // All three values go to the bridge in this order. An empty script or filter is dropped by
        // callBridgeExecutable, which shifts the following arguments forward by one.
        ExecutionResult result = callBridgeExecutable("--search", script, filter, Integer.toString(maxMessages));
        if (result.isErrorEncountered())
        {
            throw new OMUException(result.getErrorMessage());
        }
        boolean analysisSuccessful = analyzeResults(messages, result);
        if (!analysisSuccessful)
        {
            throw new OMUException(result.getErrorMessage());
        }
        return messages;
    }

    /**
     * Add a annotation to a message.
     *
     * @param message_id
     * The message id of the desired message
     * @param annotation_text
     * The text to add to the annotation
     * @return
     * Always null
     */
    public String addAnnotation(String message_id, String annotation_text)
    {
        // Only the error flag is checked; nothing the bridge prints to stdout is read.
        ExecutionResult result = callBridgeExecutable("--add-annotation", message_id, annotation_text);
        if (result.isErrorEncountered())
        {
            throw new OMUException(result.getErrorMessage());
        }

        return (null);
    }

    /**
     * Set the message text and/or severity for a given message.
     *
     * @param message_id
     * The ID of the message to update
     * @param message_text
     * The new message text.
     * @param severity
     * The new severity.
     * @return
     * Always null
     */
    public String updateMessage(String message_id, String message_text, String severity)
    {
        // Text and severity are set by separate bridge calls. The text call runs first and also
        // receives severity, and if it throws, the severity call never runs.
        if (message_text != null && message_text.length() > 0)
        {
            // When severity is null or empty it is left out of the argument list, so the bridge
            // receives one fewer argument.
            ExecutionResult result = callBridgeExecutable("--update-message-text", message_id, message_text, severity);
            if (result.isErrorEncountered())
            {
                throw new OMUException(result.getErrorMessage());
            }
        }

        // Runs whenever a severity is given, even if the text call above already passed it along.
        if (severity != null && severity.length() > 0)
        {
            ExecutionResult result = callBridgeExecutable("--set-severity", message_id, severity);
            if (result.isErrorEncountered())
            {
                throw new OMUException(result.getErrorMessage());
            }
        }
        return (null);
    }

    /**
     * Assign ownership of a given message to the integration user.
     *
     * @param message_id
     * The ID of the message to own.
     * @return
     * Always null
     */
    public String ownMessage(String message_id)
    {
        // Like the other action methods, success means only that the run produced no error and no
        // stderr output.
        ExecutionResult result = callBridgeExecutable("--own-msg", message_id);
        if (result.isErrorEncountered())
        {
            throw new OMUException(result.getErrorMessage());
        }
        return (null);
    }

    /**
     * Change ownership status for a given message.
     *
     * @param message_id
     * The message ID of the desired message.
     * @return
     * Always null
     */
    public String toggleOwnDisownForMessage(String message_id)
    {
        // Which way ownership flips is decided by the bridge; the return value is always null.
        ExecutionResult result = callBridgeExecutable("--toggle-ownership", message_id);
        if (result.isErrorEncountered())
        {
            throw new OMUException(result.getErrorMessage());
        }

        return (null);
    }

    /**
     * Acknowledge the message.
     *
     * @param message_id
     * The message ID of the desired message.
     * @return
     * Always null
     */
    public String acknowledgeMessage(String message_id)
    {
        // Acknowledgement is a single bridge call; nothing is read back from it.
        ExecutionResult result = callBridgeExecutable("--acknowledge", message_id);

        if (result.isErrorEncountered())
        {
            throw new OMUException(result.getErrorMessage());
        }

        return (null);
    }

    /**
     * Cause the operator to be issued a notice to perform operator-initiated actions.
     *
     * @param message_id
     * The message ID of the desired message.
     * @return
     * Always null
     */
    public String performOperatorInitiatedAction(String message_id)
    {
        // The message id is the only argument after the fixed credential prefix.
        ExecutionResult result = callBridgeExecutable("--perform-operator-initiated", message_id);
        if (result.isErrorEncountered())
        {
            throw new OMUException(result.getErrorMessage());
        }

        return (null);
    }

    /**
     * Validate that the user credentials are valid.
     *
     * @return
     * null if valid; otherwise an OMUException is thrown
     */
    public String validateCredentials()
    {
        // A clean run is not enough on its own: success also needs some stdout line that contains
        // the ValidCredentials:true marker.
        ExecutionResult result = callBridgeExecutable("--validate");
        if (result.isErrorEncountered())
        {
            throw new OMUException(result.getErrorMessage());
        }
        ArrayList<String> outList = result.getOutResult();
        for (String s : outList)
        {
            if (s.indexOf("ValidCredentials:true") >= 0)
            {
                return (null);
            }
        }
        // Also reached when the bridge ran cleanly but printed nothing at all.
        throw new OMUException("Invalid Credentials");
    }

    // ////////////////////////////////////////////
    // Internal Methods
    // ////////////////////////////////////////////
    private boolean analyzeResults(Map<String, Object> transferObject, ExecutionResult result)
    {
        // Parses single-message output into the map, one "key: value" or "key=value" pair per
        // non-blank line. The colon is searched for first, so a line containing both characters
        // splits at the first colon. For example, "Severity : critical" gives key "Severity" and
        // value "critical". A line with no separator, or with one at position 0, marks the result
        // as failed, sets its error string and stops, leaving the pairs already parsed in the map.
        ArrayList<String> outList = result.getOutResult();
        for (String s : outList)
        {
            String fieldRow = s.trim();
            if (fieldRow.length() == 0)
            {
                continue;
            }
            int separatorPos = fieldRow.indexOf(':');
            if (separatorPos < 0)
            {
                separatorPos = fieldRow.indexOf('=');
            }
            if (separatorPos > 0)
            {
                String key = fieldRow.substring(0, separatorPos).trim();
                String value = fieldRow.substring(separatorPos + 1).trim();
                transferObject.put(key, value);
            }
            else
            {
                result.setErrorEncountered(true);
                result.setErrorString("Bridge returned unparseable results: " + fieldRow);
                return (false);
            }
        }
        return (true);
    }

    /**
     * Parses list output in which each message is one line of ten '|'-separated fields in a fixed
     * order. The split limit of ten keeps any further '|' inside the message text:
     * "7|critical|n1|g|a|o|s|no||disk|full" yields an empty Owner and Message_Text "disk|full".
     * Lines with any other field count are noted in errResult instead of failing, and the method
     * always returns true.
     */
    private boolean analyzeResults(List<Map<String, Object>> transferObject, ExecutionResult result)
    {
        final int EXPECTED_FIELDS = 10;
        ArrayList<String> outList = result.getOutResult();
        Map<String, Object> newRow = null;
        String totalStr = null;
        for (String s : outList)
        {
            String tableRow = s.trim();
            if (tableRow.length() > 0)
            {
                // The Total line is remembered for Count and also goes through the split below;
                // with fewer than ten fields it ends up noted in errResult.
                if (tableRow.startsWith("Total:"))
                {
                    totalStr = tableRow.substring(6).trim();
                }
                String[] fields = tableRow.split("[|]", EXPECTED_FIELDS);
                if (fields.length == EXPECTED_FIELDS)
                {
                    newRow = new HashMap<String, Object>();
                    newRow.put("Message_ID", fields[0].trim());
                    newRow.put("Severity", fields[1].trim());
                    newRow.put("Node", fields[2].trim());
                    newRow.put("Message_Group", fields[3].trim());
                    newRow.put("Application", fields[4].trim());
                    newRow.put("Object", fields[5].trim());
                    newRow.put("Service_Name", fields[6].trim());
                    newRow.put("Owned", fields[7].trim());
                    newRow.put("Owner", fields[8].trim());
                    newRow.put("Message_Text", fields[9].trim());
                    transferObject.add(newRow);
                }
                else
                {
                    // errResult is the list that getErrorMessage prints, so these notes appear in
                    // any later exception message built from this result.
                    ArrayList<String> errors = result.getErrResult();
                    errors.add("Could not analyze row from message list - " + tableRow);
                }
            }
        }
        // The total is attached to the first row only, and only when at least one row was parsed.
        if (totalStr != null && totalStr.length() > 0)
        {
            if (transferObject.size() > 0)
            {
                Map<String, Object> firstObject = transferObject.get(0);
                firstObject.put("Count", totalStr);
            }
        }
        return (true);
    }

    /**
     * Annotation lines carry date, author and text in that order, separated by '|'. The limit of
     * three keeps any extra '|' inside the text. Rows with another field count are noted in
     * errResult, and the method always returns true.
     */
    private boolean analyzeAnnotationResults(List<Map<String, String>> annoList, ExecutionResult result)
    {
        final int EXPECTED_FIELDS = 3;
        ArrayList<String> outList = result.getOutResult();
        Map<String, String> newRow = null;
        for (String s : outList)
        {
            String tableRow = s.trim();
            if (tableRow.length() > 0)
            {
                String[] fields = tableRow.split("[|]", EXPECTED_FIELDS);
                if (fields.length == EXPECTED_FIELDS)
                {
                    newRow = new HashMap<String, String>(EXPECTED_FIELDS);
                    newRow.put("Author", fields[1].trim());
                    newRow.put("Date", fields[0].trim());
                    newRow.put("Text", fields[2].trim());
                    annoList.add(newRow);
                }
                else
                {
                    ArrayList<String> errors = result.getErrResult();
                    errors.add("Could not analyze row from message list - " + tableRow);
                }
            }
        }
        return (true);
    }

    /**
     * Every non-blank stdout line counts as one instruction and is kept in output order.
     */
    private boolean analyzeInstructionResults(List<String> instructionList, ExecutionResult result)
    {
        ArrayList<String> outList = result.getOutResult();
        for (String s : outList)
        {
            String newRow = s.trim();
            if (newRow.length() > 0)
            {
                instructionList.add(newRow);
            }
        }
        return (true);
    }

    /**
     * Returns the first line that is all digits after an optional "Total:" prefix is removed, with
     * "Count:" put in front. For example, the lines "Rows selected" and "Total: 42" give
     * "Count:42". Without such a line the result is "Count:Unknown", so callers can always strip
     * the first six characters.
     */
    private String analyzeCountResults(ExecutionResult result)
    {
        ArrayList<String> outList = result.getOutResult();
        for (String s : outList)
        {
            String newRow = s.trim();
            if (newRow.length() > 0)
            {
                if (newRow.startsWith("Total:"))
                {
                    newRow = newRow.substring(6).trim();
                }
            }
            if (newRow.length() > 0)
            {
                if (newRow.matches("[0-9]+"))
                {
                    return ("Count:" + newRow);
                }
            }
        }
        return ("Count:Unknown");
    }

    /**
     * The shorter overloads pad with nulls, which the four-argument form leaves out of the
     * command.
     */
    private ExecutionResult callBridgeExecutable(String firstArg)
    {
        return (callBridgeExecutable(firstArg, null, null, null));
    }

    private ExecutionResult callBridgeExecutable(String firstArg, String secondArg)
    {
        return (callBridgeExecutable(firstArg, secondArg, null, null));
    }

    private ExecutionResult callBridgeExecutable(String firstArg, String secondArg, String thirdArg)
    {
        return (callBridgeExecutable(firstArg, secondArg, thirdArg, null));
    }

    /**
     * Counts the non-empty arguments first so the array holds exactly the seven fixed entries plus
     * those arguments. For example, ("--get-message", "123", null, null) gives argCount 2 and a
     * nine-element array. Null or empty arguments are skipped, so later ones move up: a missing
     * third argument puts the fourth in the third slot.
     */
    private ExecutionResult callBridgeExecutable(String firstArg, String secondArg, String thirdArg, String fourthArg)
    {
        int argCount = 4;
        if (fourthArg == null || fourthArg.length() == 0)
        {
            argCount--;
        }
        if (thirdArg == null || thirdArg.length() == 0)
        {
            argCount--;
        }
        if (secondArg == null || secondArg.length() == 0)
        {
            argCount--;
        }
        if (firstArg == null || firstArg.length() == 0)
        {
            argCount--;
        }

        // Fixed prefix: the program, then "-u" user, "-p" password and "-e" SQL runner path.
        String[] args = new String[argCount + 7];
        args[0] = this.bridgeExecutable;
        args[1] = "-u";
        args[2] = this.user;
        args[3] = "-p";
        args[4] = this.password;
        args[5] = "-e";
        args[6] = this.sqlExecutable;
        int currArg = 7;

        // The arguments are filled in the same order they were counted, so currArg ends exactly at
        // args.length.
        if (firstArg != null && firstArg.length() > 0)
        {
            args[currArg++] = firstArg;
        }

        if (secondArg != null && secondArg.length() > 0)
        {
            args[currArg++] = secondArg;
        }

        if (thirdArg != null && thirdArg.length() > 0)
        {
            args[currArg++] = thirdArg;
        }

        if (fourthArg != null && fourthArg.length() > 0)
        {
            args[currArg++] = fourthArg;
        }

        return (callExecutable(args));
    }

    /**
     * Runs the SQL runner directly as runner, script and optional argument. A null or empty arg1
     * is left off entirely rather than passed as an empty string.
     */
    private ExecutionResult callSQLExecutable(String script, String arg1)
    {
        String[] args;
        if (arg1 != null && arg1.length() != 0)
        {
            args = new String[3];
        }
        else
        {
            args = new String[2];
        }
        args[0] = this.sqlExecutable;
        args[1] = script;
        if (arg1 != null && arg1.length() > 0)
        {
            args[2] = arg1;
        }

        return (callExecutable(args));
    }

    /**
     * Starts the process with args exactly as given, with no shell, after making sure the child's
     * LD_LIBRARY_PATH contains the vendor library directory. stdout and stderr are read on
     * separate threads so the child cannot stall on a full pipe. Any stderr line, or a read
     * failure on stdout, marks the result as an error even when the exit status is zero. An
     * exception at any stage is caught and returned as an error result instead of being thrown.
     */
    private ExecutionResult callExecutable(String[] args)
    {
        Process proc = null;
        ExecutionResult result = null;
        try
        {
            String systemLibraryPath = System.getenv("LD_LIBRARY_PATH");
            ProcessBuilder pb = new ProcessBuilder(args);
            // pb.environment() starts as a copy of this process's environment, so childLibraryPath
            // usually equals systemLibraryPath at this point.
            Map<String, String> env = pb.environment();
            String childLibraryPath = env.get("LD_LIBRARY_PATH");
            // The library directory is added only when neither value already mentions "OV/lib".
            // For example, if both values are "/usr/lib", the directory is appended to the system
            // value, and the child value becomes "/usr/lib" plus ":" plus that extended value,
            // listing /usr/lib twice.
            if ((childLibraryPath == null || childLibraryPath.indexOf("OV/lib") < 0)
                    && (systemLibraryPath == null || systemLibraryPath.length() == 0 || systemLibraryPath
                            .indexOf("OV/lib") < 0))
            {
                if (systemLibraryPath == null || systemLibraryPath.length() == 0)
                {
                    systemLibraryPath = "/opt/OV/lib";
                }
                else
                {
                    systemLibraryPath = systemLibraryPath.concat(":/opt/OV/lib");
                }
                if (childLibraryPath == null || childLibraryPath.length() == 0)
                {
                    childLibraryPath = systemLibraryPath;
                }
                else
                {
                    childLibraryPath = childLibraryPath.concat(":" + systemLibraryPath);
                }
            }
            // The possibly extended value replaces the child's entry, and only the child sees it;
            // this process's environment is untouched.
            env.put("LD_LIBRARY_PATH", childLibraryPath);

            proc = pb.start();
            // Nothing is written to the child, so its stdin is closed at once.
            proc.getOutputStream().close();
            // Both readers are started before waitFor so the child's output is consumed while it
            // runs.
            InputStreamConsumer errors = new InputStreamConsumer(proc.getErrorStream());
            InputStreamConsumer outputs = new InputStreamConsumer(proc.getInputStream());
            errors.start();
            outputs.start();
            // waitFor returns when the process exits, but the reader threads may still be draining
            // buffered output, so the loop polls their volatile flags every 100 ms before their
            // lists are used.
            int exitVal = proc.waitFor();
            while (!outputs.isFinished() || !errors.isFinished())
            {
                Thread.sleep(100);
            }
            // The lists stored here are the consumers' own lists, not copies.
            result = new ExecutionResult(outputs.getStreamContents(), errors.getStreamContents(), exitVal);

            if (outputs.isErrorEncountered())
            {
                result.setErrorEncountered(true);
                result.setEncounteredException(outputs.getEncounteredException());
            }
            else
            {
                // Output on stderr counts as failure whatever the exit value. The exception set
                // here is null unless reading stderr itself failed.
                if (errors.getStreamContents().size() > 0)
                {
                    result.setErrorEncountered(true);
                    result.setEncounteredException(errors.getEncounteredException());
                }
            }
            return (result);
        } catch (Exception ex)
        {
            ex.printStackTrace();
            // a failure before the process finished still yields a result carrying the error
            if (result == null)
            {
                result = new ExecutionResult();
            }
            result.setErrorEncountered(true);
            result.setEncounteredException(ex);
        }
        return (result);
    }

    /**
     * Drains one stream on its own thread into a list of trimmed, non-blank lines. finished is
     * volatile and written last, even after an IOException, so a thread that reads true also sees
     * the finished list and the error fields.
     */
    class InputStreamConsumer extends Thread
    {

        private InputStream inputStream;
        private ArrayList<String> streamContents = new ArrayList<String>();
        private boolean errorEncountered;
        private volatile boolean finished = false;
        private IOException encounteredException;

        InputStreamConsumer(InputStream inputStream)
        {
            this.inputStream = inputStream;
        }

        @Override
        public void run()
        {
            try
            {
                InputStreamReader isReader = new InputStreamReader(inputStream);
                BufferedReader bufferReader = new BufferedReader(isReader);
                String line = null;
                // readLine returns null at end of stream, that is, once the child closes its side
                // of the pipe.
                while ((line = bufferReader.readLine()) != null)
                {
                    // Trimming and blank removal happen here, so every parser receives only
                    // non-empty trimmed lines.
                    line = line.trim();
                    if (line.length() > 0)
                    {
                        streamContents.add(line);
                    }
                }
                bufferReader.close();
            } catch (IOException ioe)
            {
                errorEncountered = true;
                encounteredException = ioe;
            }
            finished = true;
        }

        public ArrayList<String> getStreamContents()
        {
            return (streamContents);
        }

        public boolean isFinished()
        {
            return finished;
        }

        public boolean isErrorEncountered()
        {
            return errorEncountered;
        }

        public IOException getEncounteredException()
        {
            return encounteredException;
        }
    }

    /**
     * Holds one run's stdout lines, stderr lines and exit status plus error flags. The parsers
     * also write to it, adding notes to errResult or setting the error string, so getErrorMessage
     * reflects both process problems and parse problems.
     */
    class ExecutionResult
    {

        private ArrayList<String> outResult;
        private ArrayList<String> errResult;
        private int exitValue;
        private boolean errorEncountered;
        private Exception encounteredException;
        private String errorString;

        /**
         * Gives empty lists and exit value 0; callExecutable uses this form when the run failed
         * before any output was collected.
         */
        public ExecutionResult()
        {
            outResult = new ArrayList<String>();
            errResult = new ArrayList<String>();
        }

        public ExecutionResult(ArrayList<String> outResult, ArrayList<String> errResult, int exitValue)
        {
            this.outResult = outResult;
            this.errResult = errResult;
            this.exitValue = exitValue;
        }

        ArrayList<String> getOutResult()
        {
            return outResult;
        }

        void setOutResult(ArrayList<String> outResult)
        {
            this.outResult = outResult;
        }

        ArrayList<String> getErrResult()
        {
            return errResult;
        }

        void setErrResult(ArrayList<String> errResult)
        {
            this.errResult = errResult;
        }

        int getExitValue()
        {
            return exitValue;
        }

        void setExitValue(int exitValue)
        {
            this.exitValue = exitValue;
        }

        public Exception getEncounteredException()
        {
            return encounteredException;
        }

        public void setEncounteredException(Exception encounteredException)
        {
            this.encounteredException = encounteredException;
        }

        public boolean isErrorEncountered()
        {
            return errorEncountered;
        }

        public void setErrorEncountered(boolean errorEncountered)
        {
            this.errorEncountered = errorEncountered;
        }

        public String getErrorString()
        {
            return errorString;
        }

        public void setErrorString(String errorString)
        {
            this.errorString = errorString;
        }

        /**
         * Builds the text that goes into OMUException. It starts with a fixed lead, then adds the
         * error string, the exception message and stack trace, each stderr line or parser note on
         * its own indented line, and the exit value only when it is non-zero. For example, stderr
         * "bad login" with exit 2 gives "Error running program\nOutput: \n    bad login\nExit
         * Value: 2".
         */
        public String getErrorMessage()
        {
            StringBuilder buf = new StringBuilder(128);
            buf.append("Error running program");
            if (errorString != null)
            {
                buf.append(": " + errorString);
            }
            if (encounteredException != null)
            {
                buf.append("\n" + encounteredException.getMessage());
                buf.append("\n" + Arrays.toString(encounteredException.getStackTrace()));
            }
            if (errResult != null && errResult.size() > 0)
            {
                buf.append("\nOutput: ");
                for (String s : errResult)
                {
                    buf.append("\n    " + s);
                }
            }
            if (exitValue != 0)
            {
                buf.append("\nExit Value: " + exitValue);
            }

            return (buf.toString());
        }
    }

    /*
     * ///////////////////////////////////////////////////
     * MAIN used just for testing
     * ///////////////////////////////////////////////////
     */
    public static void main(String args[])
    {
        // Manual test run: fetches up to four critical-message rows, prints every key and value,
        // then prints the four counts. Any failure surfaces as an uncaught OMUException.
        String bridgeExecutable = "/opt/xmatters/integrationagent/bin/XM-OMU-Bridge";
        String sqlExecutable = "/opt/OV/bin/OpC/call_sqlplus.sh";
        String omu_user = "opc_adm";
        String omu_password = "<password>";
        HPOMUInteractionWrapper wrapper = new HPOMUInteractionWrapper(bridgeExecutable, sqlExecutable, omu_user,
                omu_password);

        List<Map<String, Object>> messages = wrapper.getSortedCriticalMessages(4);
        for (Map<String, Object> currRow : messages)
        {
            for (String key : currRow.keySet())
            {
                Object value = currRow.get(key);
                System.out.println(key + " = " + value);
            }
            System.out.println("");
        }
        System.out.println("Critical Messages = " + wrapper.getCountCriticalMessages());
        System.out.println("Major Messages = " + wrapper.getCountMajorMessages());
        System.out.println("Owned Messages = " + wrapper.getCountOwnedMessages());
        System.out.println("Active Messages = " + wrapper.getCountActiveMessages());

    }
}
