/*
 * The navigation server stand-in's category lists, written from what the client sends and reads: the POI
 * categories with their subcategories, which PoiSyncTask asks for (81 -> 82 up to date or not, 83 -> 84 the
 * list as PoiCategorySettings stores it: DataRecord, StoredRecord), and the landscape categories, which the
 * start-up sync (-16, record 4) and the settings request -100 (SettingsSyncPacket) carry to the client's
 * CategoryTree and CategoryFilter (nx.lan.cat, nx.lnd.flt). It reads categories.txt from beside it (the file
 * says its line layout). Each list's hash is the hash of its lines: a client that holds it is up to date.
 */
package com.pellevio.stub;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PoiCatalog
{
  /** The lists of categories.txt, read once. */
  static final PoiCatalog LISTS = read();

  /** A POI category and its subcategories (ids, names, shown by default or not). */
  private static final class Category
  {
    int code;
    String name;
    final List<Integer> ids = new ArrayList<Integer>();
    final List<String> names = new ArrayList<String>();
    final List<Boolean> shown = new ArrayList<Boolean>();
  }

  private final Map<Integer, Category> poi = new LinkedHashMap<Integer, Category>();
  private final StringBuilder poiLines = new StringBuilder();

  private final List<Long> landscapeIds = new ArrayList<Long>();
  private final List<Long> landscapeParents = new ArrayList<Long>();
  private final List<String> landscapeNames = new ArrayList<String>();
  private final List<Long> landscapeShown = new ArrayList<Long>();
  private final StringBuilder landscapeLines = new StringBuilder();

  private static PoiCatalog read()
  {
    try
    {
      return new PoiCatalog();
    }
    catch (IOException e)
    {
      throw new IllegalStateException(e);
    }
  }

  /** Reads categories.txt from beside this class (a resource of the build). */
  private PoiCatalog() throws IOException
  {
    InputStream in = PoiCatalog.class.getResourceAsStream("categories.txt");
    if (in == null)
    {
      throw new IOException("categories.txt is not beside " + PoiCatalog.class.getName());
    }
    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
    try
    {
      for (String line = reader.readLine(); line != null; line = reader.readLine())
      {
        String[] fields = line.split(";");
        for (int i = 0; i < fields.length; i++)
        {
          fields[i] = fields[i].trim();
        }
        if (line.trim().startsWith("#"))
        {
          continue;
        }
        if (fields.length == 6 && "poi".equals(fields[0]))
        {
          int code = Integer.parseInt(fields[1]);
          Category category = poi.get(code);
          if (category == null)
          {
            category = new Category();
            category.code = code;
            category.name = fields[2];
            poi.put(code, category);
          }
          category.ids.add(Integer.valueOf(fields[3]));
          category.names.add(fields[4]);
          category.shown.add("on".equals(fields[5]));
          poiLines.append(line.trim()).append('\n');
        }
        else if (fields.length == 5 && "landscape".equals(fields[0]))
        {
          long id = Long.parseLong(fields[1]);
          long parent = Long.parseLong(fields[2]);
          if (parent != -1 && !landscapeIds.contains(parent))
          {
            // CategoryTree.onResult waits for a node's parent: an unknown one would keep it waiting
            throw new IOException("categories.txt: landscape " + id + " before its parent " + parent);
          }
          landscapeIds.add(id);
          landscapeParents.add(parent);
          landscapeNames.add(fields[3]);
          if ("on".equals(fields[4]))
          {
            landscapeShown.add(id);
          }
          landscapeLines.append(line.trim()).append('\n');
        }
      }
    }
    finally
    {
      reader.close();
    }
  }

  /** 81 -> 82: whether the hash the client holds is the POI list's. */
  boolean poiUpToDate(int clientHash)
  {
    return clientHash == poiLines.toString().hashCode();
  }

  /**
   * 83 -> 84: the POI list's hash, int16 count, then each category as DataRecord.readFrom reads it (UTF name,
   * int32 code, no data, int16 count of subcategories), each subcategory as StoredRecord.read (UTF name,
   * int32 id, bool selected, no data).
   */
  void writePoiCategories(DataOutputStream out) throws IOException
  {
    out.writeInt(poiLines.toString().hashCode());
    out.writeShort(poi.size());
    for (Category category : poi.values())
    {
      out.writeUTF(category.name);
      out.writeInt(category.code);
      out.writeInt(0);
      out.writeShort(category.ids.size());
      for (int i = 0; i < category.ids.size(); i++)
      {
        out.writeUTF(category.names.get(i));
        out.writeInt(category.ids.get(i));
        out.writeBoolean(category.shown.get(i));
        out.writeInt(0);
      }
    }
  }

  /**
   * Record 4 of -16 and -100 -> -99: nothing new (an empty PROP) for the hash (hsh) of the landscape list,
   * else the list as CategoryTree and CategoryFilter read it: hsh, ids, par (-1 at the top), nam, enb.cat.
   */
  NavServerStub.Prop landscape(Object clientHash) throws IOException
  {
    int hash = landscapeLines.toString().hashCode();
    if (clientHash instanceof Integer && (Integer) clientHash == hash)
    {
      return new NavServerStub.Prop();
    }
    String[] names = landscapeNames.toArray(new String[landscapeNames.size()]);
    return new NavServerStub.Prop().put("hsh", hash).put("ids", longs(landscapeIds))
        .put("par", longs(landscapeParents)).put("nam", names).put("enb.cat", longs(landscapeShown));
  }

  private static long[] longs(List<Long> values)
  {
    long[] array = new long[values.size()];
    for (int i = 0; i < array.length; i++)
    {
      array[i] = values.get(i);
    }
    return array;
  }
}
