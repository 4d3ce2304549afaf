/*
 * Runs a query's criteria over an item source and turns the same criteria into display text.
 * filter clears the query's result indexes and then keeps every item that matches all fields of at
 * least one criterion: fields within a criterion are ANDed and criteria are ORed. Duplicate
 * indexes are skipped, and the results are passed to ResultSorter when a sort column is set.
 * buildLabels and describeCriteria read the same parallel operator, field and value vectors and
 * build text from Strings.table. Field codes are 0 name, 1 label, 2 description, 3 number and 4
 * extension.
 */
package unnamed;

import multime.MultiME;

/**
* Advanced Search Filter.
*/

final public class SearchFilter {

  /** Filter criteria labels. */
  public String[] labels;

  /** Criteria details. */
  public String[] descriptions;

  static {
    // Reports the class to MultiME under the tag "em".
    MultiME.classLoaded("em");
  }


/**
* Filters the source using the criteria set.
*
* @param items The source to be filtered.
* @param query The search criteria.
*/

  public final void filter(final ItemSource items,
                           final SearchQuery query) {

    // This check runs before clearing, so a null source leaves the earlier results untouched.
    if ( (query == null) | (items == null) ) {
      return;
    }

    /* clear previous results */
    clearResults(query);

    /* multiple criteria verification */
    boolean result = false;

    /* values */
    String value = null;
  
    /* fields */
    byte field = 0;

    /* operators */
    byte operator = 0;

    /* item */
    String name = null;
    String label = null;
    String description = null;
    int number = 0;
    String extension = null;

    /* total items */
    final int totalItems = items.count();

    /* gets criteria and filter items */
    final int criterionCount = query.criteria.size();

    /* current criteria */
    Criterion criterion = null;

    // Criteria form the outer loop and items the inner one, so indexes are added grouped by
    // criterion rather than in item order. Example: with criteria A and B, item 5 matched by A
    // comes before item 2 matched only by B.
    for (int c = 0; c < criterionCount; c++) {

      /* gets the current criteria */
      criterion = (Criterion)query.criteria.elementAt(c);

      /* gets the current criteria field count */
      final int fieldCount = criterion.operators.size();

      /* goes thru the source items */
      for (int i = 0; i < totalItems; i++) {

        /* gets item details */
        name = items.name(i);
        label = items.label(i);
        description = items.description(i);
        number = items.number(i);
        extension = items.extension(i);

        /* prevents null data */
        if (name == null) {
          // Only name and label get empty defaults. A null description makes matchString fail, and
          // matchExtension checks the extension for null itself.
          name = "";
        }
        if (label == null) {
          label = "";
        }

        /* resets the result */
        result = true;

        /* goes thru the field criteria*/
        for (int f = 0; f < fieldCount; f++) {

          /* gets the field details */
          operator = ((Byte)criterion.operators.elementAt(f)).byteValue();
          // The three vectors are read at the same index f, so fields and values must hold at
          // least as many elements as operators.
          field = ((Byte)criterion.fields.elementAt(f)).byteValue();
          value = (String)criterion.values.elementAt(f);

          /* verifies the current item against this field criteria */
          /* name */
          if (field == 0) {
            result = matchString(operator, value, name);
          }
          /* label */
          else if (field == 1) {
            result = matchString(operator, value, label);
          }
          /* description */
          else if (field == 2) {
            result = matchString(operator, value, description);
          }
          /* number */
          else if (field == 3) {
            result = matchNumber(operator, value, number);
          }
          /* extension */
          else if (field == 4) {
            // A field code outside 0..4 leaves result true, so that field passes. A criterion with
            // no fields matches every item, because result starts true.
            result = matchExtension(value, extension);
          }

          /* item hasn't passed thru the fields prerequisities */
          if (!result) {
            // The first failing field ends the check for this item.
            break;
          }

        }

        /* item has passed thru the fields prerequisities and isn't a result yet */
        if (result && !query.results.indexes.contains(new Integer(i))) {
          /* adds item to the results */
          query.results.indexes.addElement(new Integer(i));
        }

      }

    }

    /* sorts the results */
    if (query.sortColumn != -1) {

      // A sortColumn of -1 means unsorted and skips this; otherwise the source, the results and
      // the column go to ResultSorter.
      final ResultSorter sorter = new ResultSorter();

      /* sorts the results */
      sorter.sort(items, query.results, query.sortColumn, 0);

    }

  }


/*---------------------------------------------------------------------------------------------*/

/**
* Clears the search results.
*/

  private static void clearResults(final SearchQuery query) {

    if (query != null) {
      // Only the result indexes are cleared; the criteria stay.
      query.results.indexes.removeAllElements();
    }

  }

/**
* Verifies if the item value matches the string value.
*
* @param operator The operator.
* @param value The value.
* @param field The item value.
*/

  private static boolean matchString(final byte operator,
                                     final String value,
                                     final String field) {


    boolean result = false;

    // A null on either side fails whatever the operator, so operator 2 (is not) also fails for a
    // null field.
    if ( (value == null) | (field == null) ) {
      return false;
    }
    else {

      /* normalizes the values */
      final String fieldValue = StringUtil.normalize(field);
      // Both sides are normalized by StringUtil first, so every comparison below sees the
      // normalized forms.
      final String fieldSearch = StringUtil.normalize(value);

      /* contains operator */
      if (operator == 0) {
        // Operator 0 is a substring test, so an empty search value matches every field.
        result = ( fieldValue.indexOf(fieldSearch) != -1 );
      }
      /* is operator */
      else if (operator == 1) {
        // Operator 1 requires exact equality after normalization.
        result = ( fieldValue.compareTo(fieldSearch) == 0 );
      }
      /* is not operator */
      else if (operator == 2) {
        result = ( fieldValue.compareTo(fieldSearch) != 0 );
      }


    }

    // Unknown operators return false.
    return result;

  }


/**
* Verifies if the item value matches the number value.
*
* @param operator The operator.
* @param value The value.
* @param field The item value.
*/

  private static boolean matchNumber(final byte operator,
                                     final String value,
                                     final int field) {

    boolean result = false;

    int searchNumber = 0;

    try {
      // A missing or non-numeric value parses as 0. For example, "abc" with operator 1 matches
      // items whose number is 0.
      searchNumber = Integer.parseInt(value);
    }
    catch (final Exception e) {
      searchNumber = 0;
    }

    /* value lower than the item number */
    if (operator == 0) {
      // Operator 0 keeps items whose number is greater than the value: value 5 matches 6 but not
      // 5.
      result = ( searchNumber < field );
    }
    /* is operator */
    else if (operator == 1) {
      result = ( searchNumber == field );
    }
    /* value greater than the item number */
    else if (operator == 2) {
      // Operator 2 keeps items whose number is below the value.
      result = ( searchNumber > field );
    }

    return result;

  }

/**
* Verifies if the value contains the last four characters (the extension)
* of the item value.
*
* @param value The value.
* @param field The item value.
*/

  private static boolean matchExtension(final String value,
                                        final String field) {

    boolean result = false;

    // The item's last four characters, lowercased, must appear somewhere in the search value; the
    // value itself is not lowercased. For "photo.JPG" the test is for ".jpg", which a value of
    // ".jpg.png" contains. Items shorter than four characters never match.
    if ( (field != null) && (value != null) && (field.length() > 3) ) {
      result = ( value.indexOf(field.substring(field.length() - 4, field.length()).toLowerCase()) != -1 );
    }

    return result;

  }


/*---------------------------------------------------------------------------------------------*/

/**
* Builds the Filter labels.
*/

  public final void buildLabels(final SearchQuery query) {

    /* filter labels */
    this.labels = null;

    /* description */
    this.descriptions = null;

    /* search query */
    if (query == null) {
      // With a null query, both arrays stay null.
      return;
    }

    /* gets the number of criterias */
    final int criterionCount = query.criteria.size();

    // There is one slot before the criteria and one after. Two criteria give four labels:
    // table[94], table[96] + " 1:", table[96] + " 2:", then table[95]. The descriptions array uses
    // the same indexes.
    this.labels = new String[1 + criterionCount + 1];
    this.descriptions = new String[1 + criterionCount + 1];

    /* first label */
    this.labels[0] = Strings.table[94];

    // A length above 2 means at least one criterion exists.
    if (this.labels.length > 2) {

      /* criteria labels */
      for (int i = 1; i < this.labels.length - 1; i++) {
        this.labels[i] = Strings.table[96] + " " + i + ":";
      }

      /* last label */
      this.labels[this.labels.length - 1] = Strings.table[95];

    }
    else {

      /* no criteria */
      this.descriptions[0] = Strings.table[99];

      /* last label */
      this.labels[1] = Strings.table[95];

    }

    /* current criteria details */
    String text = null;

    /* field details */
    int max = 0;
    byte operator = 0;
    byte field = 0;
    String value = null;

    /* current criteria */
    Criterion criterion = null;

    /* goes thru the criterias */
    for (int c = 0; c < criterionCount; c++) {

      /* gets the criteria */
      criterion = (Criterion)query.criteria.elementAt(c);

      /* max fields in the current criteria */
      max = criterion.operators.size();

      // Description c+1 belongs to the criterion labelled at c+1; its field lines are appended to
      // an empty string.
      if (max > 0) {

        /* description */
        this.descriptions[c+1] = "";

        /* loops thru the fields */
        for (int f = 0; f < max; f++) {

            /* gets the field details */
            operator = ((Byte)criterion.operators.elementAt(f)).byteValue();
            field = ((Byte)criterion.fields.elementAt(f)).byteValue();
            value = (String)criterion.values.elementAt(f);

            // A null value is shown as empty rather than as "null".
            if (value == null) {
              value = "";
            }

            /* gets the value */
            if (field == 0) {
              // Each line starts with a field number counted from 1 and the field's table entry.
              // Extension lines end in a colon and get no operator text.
              text = (f + 1) + ". " + Strings.table[52] + " ";
            }
            else if (field == 1) {
              text = (f + 1) + ". " + Strings.table[54] + " ";
            }
            else if (field == 2) {
              text = (f + 1) + ". " + Strings.table[53] + " ";
            }
            else if (field == 3) {
              text = (f + 1) + ". " + Strings.table[116] + " ";
            }
            /* extension */
            else if (field == 4) {
              text = (f + 1) + ". " + Strings.table[117] + ":";
            }

            /* number */
            if (field == 3) {
              /* value lower than the item number */
              if (operator == 0) {
                // Number fields use their own operator strings: 105 for operator 0 and 106 for
                // operator 2, sharing 102 with the text "is" operator.
                text += Strings.table[105];
              }
              /* is operator */
              else if (operator == 1) {
                text += Strings.table[102];
              }
              /* value greater than the item number */
              else if (operator == 2) {
                text += Strings.table[106];
              }
            }
            else if (field == 4) {
            }
            else {
              /* contains operator */
              if (operator == 0) {
                text += Strings.table[101];
              }
              /* is operator */
              else if (operator == 1) {
                text += Strings.table[102];
              }
              /* is not operator */
              else if (operator == 2) {
                text += Strings.table[103];
              }
            }

            /* field details */
            /* not empty */
            if (value.length() > 0) {
              text += " \"" + value + '"';
            }
            /* name or label */
            else if ( (field == 0) | (field == 1) ) {
              // An empty name or label value is shown as table[16] in quotes; an empty value for
              // any other field shows as empty quotes.
              text += " \"" + Strings.table[16] + '"';
            }
            /* other fields */
            else {
              text += " \"" + value + '"';
            }

            text += '\n';

            // Each field adds one line ending in '\n' to the criterion's description.
            this.descriptions[c+1] = this.descriptions[c+1] + text;

            /* prevents repeating fields */
            text = null;

          }

      }
      else {

        /* criteria without fields */
        this.descriptions[c+1] = Strings.table[99];

      }

    }

    /* sort label */
    if (query.sortColumn != -1) {
      // Sort columns map to consecutive table entries starting at 68, so column 2 uses entry 70.
      this.descriptions[this.descriptions.length - 1] = Strings.table[68+query.sortColumn];
    }
    /* results aren't sorted */
    else {
      // An unsorted query shows the same table[99] text that marks a criterion with no fields.
      this.descriptions[this.descriptions.length - 1] = Strings.table[99];
    }

  }


/*---------------------------------------------------------------------------------------------*/

/**
* Describes the fields of a criteria.
*
* @param query The search query.
* @param index The criteria index.
* @returns The field descriptions.
*/

  public static String[] describeCriteria(final SearchQuery query, final int index) {

    // Builds the same per-field text as buildLabels, without the numbering or newline, one array
    // entry per field. index must be a valid criterion position, or elementAt throws.
    if (query == null) {
      return null;
    }

    final Criterion criterion = (Criterion)query.criteria.elementAt(index);

    // The array is sized by the operator count, so fields and values must be at least that long.
    final String[] fields = new String[criterion.operators.size()];

    /* current field detail */
    byte field = 0;
    byte operator = 0;
    String value = null;

    String text = null;

    /* goes thru the criteria */
    for (int i = 0; i < fields.length; i ++) {

      /* current field criteria goes thru the criteria */
      operator = ((Byte)criterion.operators.elementAt(i)).byteValue();
      field = ((Byte)criterion.fields.elementAt(i)).byteValue();
      value = (String)criterion.values.elementAt(i);

      if (value == null) {
        value = "";
      }

      /* gets the value */
      if (field == 0) {
        text = Strings.table[52] + " ";
      }
      else if (field == 1) {
        text = Strings.table[54] + " ";
      }
      else if (field == 2) {
        text = Strings.table[53] + " ";
      }
      else if (field == 3) {
        text = Strings.table[116] + " ";
      }
      /* extension */
      else if (field == 4) {
        // Extension fields again get no operator text, only the colon and the quoted value.
        text = Strings.table[117] + ":";
      }

      /* number */
      if (field == 3) {
        /* value lower than the item number */
        if (operator == 0) {
          text += Strings.table[105];
        }
        /* is operator */
        else if (operator == 1) {
          text += Strings.table[102];
        }
        /* value greater than the item number */
        else if (operator == 2) {
          text += Strings.table[106];
        }
      }
      else if (field == 4) {
      }
      else {
        /* contains operator */
        if (operator == 0) {
          text += Strings.table[101];
        }
        /* is operator */
        else if (operator == 1) {
          text += Strings.table[102];
        }
        /* is not operator */
        else if (operator == 2) {
          text += Strings.table[103];
        }
      }

      /* field details */
      /* not empty */
      if (value.length() > 0) {
        text += " \"" + value + '"';
      }
      /* name or label */
      else if ( (field == 0) | (field == 1) ) {
        text += " \"" + Strings.table[16] + '"';
      }
      /* other fields */
      else {
        text += " \"" + value + '"';
      }

      // Each entry holds one field's text alone, not the combined block that buildLabels builds.
      fields[i] = text;

      text = null;

    }

    return fields;

  }

  /**
  * Reports the class as loaded to MultiME.
  */

  public static void staticClinitSuperClone() {
    // Repeats the static initializer's report under the same "em" tag.
    MultiME.classLoaded("em");
  }

  /**
  * Static cleanup hook; nothing to clean.
  */

  public static void staticSuperCleaningRoutine() {
  }

}
