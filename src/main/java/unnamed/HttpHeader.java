package unnamed;

import java.util.Vector;

/**
 * An HTTP header (name and value) that splits its value into elements: "," between elements,
 * ";" between an element's "name=value" and its parameters, double quotes around values.
 * A value with "expires=" is one element, since the date holds a comma.
 */
public class HttpHeader
{
  private final String name;
  private final String value;

  public HttpHeader(String name, String value)
  {
    this.name = name;
    this.value = value;
  }

  public String getName()
  {
    return name;
  }

  public String getValue()
  {
    return value;
  }

  public HeaderValue[] getElements()
  {
    if (value == null)
    {
      return new HeaderValue[0];
    }
    String[] elements = value.toLowerCase().indexOf("expires=") >= 0 ? new String[] { value } : split(value, ',');
    Vector result = new Vector(elements.length);
    for (int i = 0; i < elements.length; i++)
    {
      String[] parts = split(elements[i], ';');
      NameValuePair first = parsePair(parts[0]);
      if (first == null)
      {
        continue;
      }
      Vector parameters = new Vector(parts.length);
      for (int j = 1; j < parts.length; j++)
      {
        NameValuePair parameter = parsePair(parts[j]);
        if (parameter != null)
        {
          parameters.addElement(parameter);
        }
      }
      NameValuePair[] params = new NameValuePair[parameters.size()];
      parameters.copyInto(params);
      result.addElement(new HeaderValue(first.getName(), first.getValue(), params));
    }
    HeaderValue[] values = new HeaderValue[result.size()];
    result.copyInto(values);
    return values;
  }

  private static String[] split(String text, char separator)
  {
    Vector parts = new Vector();
    boolean quoted = false;
    int start = 0;
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      if (c == '"')
      {
        quoted = !quoted;
      }
      else if (c == separator && !quoted)
      {
        parts.addElement(text.substring(start, i));
        start = i + 1;
      }
    }
    parts.addElement(text.substring(start));
    String[] result = new String[parts.size()];
    parts.copyInto(result);
    return result;
  }

  private static NameValuePair parsePair(String text)
  {
    int eq = text.indexOf('=');
    String name = (eq >= 0 ? text.substring(0, eq) : text).trim();
    if (name.length() == 0)
    {
      return null;
    }
    String value = null;
    if (eq >= 0)
    {
      value = text.substring(eq + 1).trim();
      if (value.length() >= 2 && value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"')
      {
        value = value.substring(1, value.length() - 1);
      }
    }
    return new NameValuePair(name, value);
  }

  public String toString()
  {
    return name + ": " + (value != null ? value : "");
  }
}
