/*
 * Builds date field mappers. Subclasses keep a parse format and a display format: valueToString
 * formats through the display one, and parseDate reads text through the parse one. The static
 * fromMapping reads a comma-separated sql-mapping extension and picks the mapper kind. No
 * extension gives a FullDateField, "string" gives a DateStringField with an optional size, "date"
 * gives a named kind or a custom pattern through fromTokenizer, and any other first token is
 * looked up by byName. Each returned mapper gets its type information and then writeStatement, in
 * that order.
 */
package com.valbedor.lido.ds.a.e.mapping;

import com.valbedor.lido.ds.jdbc.dialect.AbstractDictionary;
import com.valbedor.lido.ds.mapper.SimpleFieldMapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

import javax.jdo.JDOFatalInternalException;
import javax.jdo.JDOFatalUserException;

public abstract class AbstractDateField extends SimpleFieldMapper {
    protected SimpleDateFormat parseFormat;
    protected SimpleDateFormat displayFormat;
    
    public String valueToString(Object property_) {
        // displayFormat stays null until a subclass sets it, as FullDateField does in
        // writeStatement.
        String dateStr = displayFormat.format((Date) property_);
        return dateStr;
    }
    
    /**
     * Gives a copy made by copyMapper its own formats, so it keeps the patterns.
     */
    protected void copyFormatsTo(AbstractDateField copy) {
        copy.parseFormat = parseFormat == null ? null : (SimpleDateFormat) parseFormat.clone();
        copy.displayFormat = displayFormat == null ? null : (SimpleDateFormat) displayFormat.clone();
    }

    public Date parseDate(String value) {
        try {
            return parseFormat.parse(value);
        } 
        catch (ParseException ex) {
            JDOFatalInternalException e = new JDOFatalInternalException("Unable to convert string to date = " + value + " pattern = " + parseFormat.toPattern(), ex);
            throw e;
        }
    }
    
    
    public static SimpleFieldMapper fromMapping(String extensionType, AbstractDictionary typeInfo) {
        SimpleFieldMapper ret = null;
        String parseError = null;
        
        // Parse all sql mapping extension, default date time format for those who have none
        if(extensionType == null) {
            ret = new FullDateField();
        } else {
            try {
                StringTokenizer parser = new StringTokenizer(extensionType, ",");
                int nbToken = parser.countTokens();
                
                // An extension such as "," has no token, so nextToken below throws, and the catch
                // turns that into a JDOFatalUserException.
                if (nbToken == 0) {
                    parseError = "No tocken found, it must be at least one tocken";
                }
                String formatType = parser.nextToken();
                
                // Case of a date-string: format type, optional size and date format.
                if (parseError == null && "string".equalsIgnoreCase(formatType)) {
                    String size = "-1";
                    String format = null;
                    format = parser.nextToken();
                    // With three tokens the second is the size: "string,20,yyyy-MM-dd" gives size
                    // 20 and that pattern, while "string,yyyy-MM-dd" keeps size -1.
                    if (nbToken == 3) {
                        size = format;
                        format = parser.nextToken();
                    } 
                    
                    DateStringField duplicateDateString = new DateStringField(format);
                    int len = -1;
                    try {
                        len = Integer.parseInt(size);
                    } catch(NumberFormatException e) {
                        // Default to -1
                    }
                    duplicateDateString.setSize(len);
                    ret = duplicateDateString;
                    
                } else if (parseError == null && "date".equalsIgnoreCase(formatType)) {
                    // "date,date-only" gives an SqlDateField, while "date,dd/MM/yyyy" gives a
                    // CustomDateField using that pattern.
                    ret = fromTokenizer(parser);
                } else if (parseError == null) {
                    ret = byName(formatType);
                    if (ret == null) {
                        parseError = "Date format not recognized";
                    }
                }
                
            } catch(Exception ex) {
                throw new JDOFatalUserException("Unable to analyse date extension " + extensionType, ex);
            }

            // This is thrown after the try, so the catch-all above does not wrap this message
            // again.
            if(parseError != null) {
                throw new JDOFatalUserException("Bad date extension, error : " + parseError);
            }
        }
        // ret is non-null here because every path either sets it or throws. typeInfo is set first
        // because writeStatement reads it.
        ret.setTypeInfo(typeInfo);
        ret.writeStatement();
        return ret;
    }
    
    public static SimpleFieldMapper fromTokenizer(StringTokenizer tokenizer) {
        String type = tokenizer.nextToken();
        type = type.trim();
        SimpleFieldMapper mapper = byName(type);
        if (mapper == null) {
            mapper = new CustomDateField(type);
        }
        return mapper;
    }
    
    public static SimpleFieldMapper byName(String simpleName) {
        // Matching is exact and case-sensitive, and an unknown name gives null for the caller to
        // handle.
        if("full-date".equals(simpleName)) {
            return new FullDateField();
        }
        if("time-only".equals(simpleName)) {
            return new SqlTimeField();
        }
        if("date-only".equals(simpleName)) {
            return new SqlDateField();
        }
        return null;
    }
    

}
