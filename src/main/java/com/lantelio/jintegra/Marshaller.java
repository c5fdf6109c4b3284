/*
 * Marshals the parameters of one interface member between Java argument arrays and packet streams.
 * A MemberDesc fixes the order and direction of the parameters. Output parameters travel in
 * one-element holder arrays that are read and filled in place. Every parameter is handled in two
 * passes. The first pass moves inline values and pointer referent ids, and the second moves the
 * data those ids point to. On the read side the ids from the first pass wait in pointerIds, and
 * each second pass takes them off in the same order. On the calling side, setUuid and setVersion
 * must run before buildRequest, and readOutArgs comes later to fill the holders. On the other
 * side, readResponse unpacks incoming arguments and writeRequestArgs sends the output values back.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Vector;

public class Marshaller
{
  /**
   * Describes the member being marshalled. Its params array is indexed the same way as args, so
   * args[j] always belongs to params[j].
   */
  MemberDesc memberDesc;
  /**
   * Interface id written into the request header by buildRequest; set through setUuid.
   */
  Uuid uuid;
  /**
   * Argument values by parameter position. Each output parameter's entry is a one-element array,
   * whose element 0 carries the value.
   */
  Object[] args;
  /**
   * Major version written into the header. buildRequest throws while it is still zero, so
   * setVersion must be called first.
   */
  int comVersion = 0;
  int comRevision = 0;

  /**
   * Looks up the member description from the interface id and member index i, and keeps the
   * caller's argument array as is.
   */
  Marshaller(Uuid uuid, int i, Object[] args) throws IOException, AutomationException {
    this.memberDesc = InterfaceDesc.getMemberDesc(uuid, i);
    Log.log(3, decodeText("") + memberDesc);
    this.args = args;
  }

  /**
   * Uses an existing member description; args stays unset until readResponse builds it.
   */
  Marshaller(MemberDesc memberDesc) throws IOException, AutomationException {
    this.memberDesc = memberDesc;
    Log.log(3, decodeText("") + memberDesc);
  }

  void setUuid(Uuid uuid) {
    this.uuid = uuid;
  }
  String getName() {
    return memberDesc.name;
  }

  void setVersion(int major, int revision) {
    comVersion = major;
    comRevision = revision;
  }

  /**
   * Sets only the input reader; memberDesc and args are left unset by this constructor.
   */
  Marshaller(PacketReader input) {
    this.input = input;
  }

  /**
   * Builds args from the incoming stream. The array has one slot fewer than there are parameters,
   * because the last parameter is the return value that writeRequestArgs handles. Caller values
   * are copied first, up to the shorter of the two lengths. Each input parameter is then read over
   * its slot, and non-input slots get empty holders.
   */
  Object[] readResponse(PacketReader input) throws IOException {
    Object[] args = this.args;
    this.args = new Object[this.memberDesc.params.length - 1];
    if (args != null) {
      for (int j = 0; (j < args.length) && (j < this.args.length); ++j)
        this.args[j] = args[j];
    }
    this.input = input;
    // When a Java Method is known, its declared parameter types are used; the component types of
    // these supply the element type of each holder array.
    Class[] rawParamTypes = this.memberDesc.paramTypes;
    if (this.memberDesc.method != null)
      rawParamTypes = this.memberDesc.method.getParameterTypes();
    for (int j = 0; j < this.args.length; ++j) {
      boolean isRuntimeIncomingParam = this.memberDesc.params[j].isIn();
      // Parameters that are not inputs have nothing in the stream, so they only get an empty
      // holder for the value that goes back.
      if (!isRuntimeIncomingParam) {
        // holder for a value that is only passed back
        this.args[j] = Array.newInstance(rawParamTypes[j].getComponentType(), 1);
        continue;
      }
      Object value = readParam(this.memberDesc.name, this.memberDesc.params[j]);
      Log.log(3, decodeText("") + j +
        decodeText("") + this.memberDesc.params[j].name +
        decodeText("") + value);
      // Ignored parameters are still read, which moves the stream past their bytes, but the value
      // is thrown away.
      if (!this.memberDesc.params[j].isIgnored()) {
        // Parameters that are both input and output are wrapped in a holder, which
        // writeRequestArgs later reads back from element 0.
        if (this.memberDesc.params[j].isOut()) {
          this.args[j] = Array.newInstance(rawParamTypes[j].getComponentType(), 1);
          Array.set(this.args[j], 0, value);
        } else {
          this.args[j] = value;
        }
      }
    }

    // Each referent id queued in a first pass must have been taken off by a second pass; one that
    // is left over means the stream and the description did not match.
    if (!this.pointerIds.isEmpty()) {
      throw new RuntimeException(Messages.UNCLAIMED_POINTER_IDS);
    }
    return this.args;
  }

  /**
   * Reserves 8 bytes, then writes every output parameter's value from its holder in parameter
   * order. Last, it writes targetObject as the return value when the last parameter is flagged as
   * one and its type code is not 24.
   */
  void writeRequestArgs(PacketWriter output, Object targetObject)
    throws IOException
  {
    output.reserve(8);
    for (int j = 0; j < this.args.length; ++j)
    {
      // For output parameters, args[j] must be a holder array, because Array.get reads element 0
      // for the log and writeParam unwraps it.
      if (this.memberDesc.params[j].isOut())
      {
        Log.log(3, decodeText("") + j +
          decodeText("") + this.memberDesc.params[j].name +
          decodeText("") + Array.get(this.args[j], 0));
        writeParam(this.memberDesc.name, this.memberDesc.params[j], this.args[j], output);
      }
    }

    // Index of the last parameter. With no parameters it is -1 and no return value is written.
    int rc = this.memberDesc.params.length - 1;
    if (rc >= 0) {
      boolean isReturnArg = this.memberDesc.params[rc].isRetval();
      if ((isReturnArg) && (this.memberDesc.params[rc].vt != 24)) {
        Log.log(3, decodeText("") + targetObject);
        // targetObject goes into a one-element array, the same holder shape output parameters use,
        // before it reaches writeParam.
        writeParam(this.memberDesc.name, this.memberDesc.params[rc], new Object[] { targetObject }, output);
      }
    }
  }

  /**
   * Creates an aligned writer and reserves 40 bytes. It writes a nested header holding the version
   * and revision shorts, two zero words, the interface id and another zero word. Then it writes
   * each input parameter in declaration order.
   */
  PacketWriter buildRequest() throws IOException {
    PacketWriter output = new PacketWriter(true, null);
    if (this.comVersion == 0) {
      throw new RuntimeException(Messages.COM_VERSION_NOT_INITIALIZED);
    }

    output.reserve(40);

    output.setAligned(true);
    output.begin(this.memberDesc.name + decodeText(""));
    output.begin(decodeText(""));
    output.begin(decodeText(""));
    output.writeShort(this.comVersion, decodeText(""), decodeText(""));

    output.writeShort(this.comRevision, decodeText(""), decodeText(""));
    output.end();
    output.writeUint32(0L, decodeText(""), decodeText(""));
    output.writeUint32(0L, decodeText(""), decodeText(""));
    output.writeUuid(this.uuid, decodeText(""));
    output.writeUint32(0L, decodeText(""), decodeText(""));

    output.end();

    // Walks all parameters, including the last, so args must have an entry at every input
    // parameter's index.
    for (int j = 0; j < this.memberDesc.params.length; ++j) {
      boolean isIncomingParam = this.memberDesc.params[j].isIn();
      if (!isIncomingParam)
        continue;
      writeParam(this.memberDesc.name, this.memberDesc.params[j], this.args[j], output);
    }

    return output;
  }

  /**
   * Writes one parameter in both passes. firstPass is set here and cleared before the second run
   * over the same values, so writeValue knows which half to emit.
   */
  private void writeParam(String paramName, Param param, Object o, PacketWriter output)
    throws IOException
  {
    Object value;
    Log.log(3, decodeText("") + param.name);

    this.firstPass = true;
    // Clearing bit 0x4000 leaves the base type code that the switches in writeValue and
    // alignmentOf test.
    int vt = param.vt & 0xFFFFBFFF;
    // Output parameters arrive as holders, so the value to send is element 0.
    if (param.isOut()) {
      Log.log(3, decodeText("") + param.name);
      value = Array.get(o, 0);
    } else {
      value = o;
    }

    // Arrays without fixed dimensions are sent whole as a Variant, with 0x2000 ORed into the
    // element type.
    if ((param.isArray()) && (param.fixedArrayDimensions == null))
    {
      Variant variant = new Variant(param.name, vt | 0x2000, value);
      variant.write(output, param.name);
    } else {
      int size;
      // Fixed-size arrays align once to the element alignment. All elements are written in the
      // first pass, then all again in the second. Only the first dimension is used.
      if (param.isArray()) {
        output.align(Marshaller.alignmentOf(param));

        for (size = 0; size < param.fixedArrayDimensions[0]; ++size) {
          writeValue(param, Array.get(value, size), paramName + decodeText("") + param.name + "" + size + "", output);
        }
        this.firstPass = false;
        for (size = 0; size < param.fixedArrayDimensions[0]; ++size) {
          writeValue(param, 
            Array.get(value, size), 
            paramName + decodeText("") + param.name + "" + size + "", output);
        }
      }
      else if (param.arraySizeParamIndex != -1) {
        // The element count comes from another argument named by arraySizeParamIndex, unwrapped
        // from its holder if that argument is an output.
        if (this.memberDesc.params[param.arraySizeParamIndex].isOut()) {
          size = ((Number)Array.get(this.args[param.arraySizeParamIndex], 0)).intValue();
        }
        else
          size = ((Number)this.args[param.arraySizeParamIndex]).intValue();
        // Writes count, zero, count before the elements. For a size argument of 3 the words are 3,
        // 0, 3, followed by three elements in the first pass and the same three in the second.
        output.writeUint32(size, 
          decodeText(""), decodeText(""));

        output.writeUint32(0L, decodeText(""), decodeText(""));
        output.writeUint32(size, 
          decodeText(""), decodeText(""));

        // A size of 1 with a non-array value sends that value as the single element instead of
        // indexing into it.
        if ((size != 1) || (value.getClass().isArray())) {
          for (int j = 0; j < size; ++j) {
            writeValue(param, Array.get(value, j), paramName + decodeText("") + param.name + "" + j + "", output);
          }
          this.firstPass = false;
          for (int j = 0; j < size; ++j) {
            writeValue(param, Array.get(value, j), paramName + decodeText("") + param.name + "" + j + "", output);
          }
        }
        else
        {
          writeValue(param, value, paramName + decodeText("") + param.name, output);
          this.firstPass = false;
          writeValue(param, value, paramName + decodeText("") + param.name, output);
        }
      } else {
        // A plain parameter writes its inline form, then its deferred form.
        writeValue(param, value, paramName + decodeText("") + param.name, output);
        this.firstPass = false;
        writeValue(param, value, paramName + decodeText("") + param.name, output);
      }
    }
  }

  /**
   * Mirrors writeParam for reading, using the shared input and the two-pass flag. Array shapes are
   * read in the same order writeParam writes them.
   */
  private Object readParam(String paramName, Param param) throws IOException {
    this.firstPass = true;
    if (param.isArray()) {
      if (param.fixedArrayDimensions == null) {
        // A leading int decides whether the unsized array is present. Zero gives null; any other
        // value makes Variant read the array that follows.
        int i = this.input.readInt(param.name + decodeText(""), decodeText(""));
        Log.log(3, decodeText("") + i + decodeText("") + param.name);
        if (i == 0)
          return null;

        Variant variant = new Variant(param.name);
        Object value = variant.readArray(this.input, param.vt);
        return value;
      }

      if (param.fixedArrayDimensions.length != 1) {
        throw new RuntimeException(Messages.CANNOT_HANDLE_MULTI_DIMENTIONAL_ARRAYS);
      }
      // The element type comes from the parameter's reflected field type, and the length from the
      // first fixed dimension.
      Object array = Array.newInstance(param.field.getType().getComponentType(), param.fixedArrayDimensions[0]);

      this.input.alignTo(Marshaller.alignmentOf(param));
      for (int i = 0; i < param.fixedArrayDimensions[0]; ++i) {
        // First pass. Pointer-like elements give null after queuing their id, which leaves the
        // array's default in that slot.
        Object value = readValueNamed(param, null, param.name + "" + i + "");
        if (value != null) {
          Array.set(array, i, value);
        }
      }
      for (int i = 0; i < param.fixedArrayDimensions[0]; ++i) {
        // The second pass hands each element back so structures are filled in place, and queued
        // pointer ids are taken off in element order.
        Object value = readValueNamed(param, Array.get(array, i), param.name + "" + i + "");
        if (value != null)
          Array.set(array, i, value);
      }
      return array;
    }
    if (param.arraySizeParamIndex != -1) {
      // Of the three words ahead of a counted array, the first two are skipped and the third is
      // the count. A count of 2 reads two elements in each pass.
      this.input.readUint32(decodeText(""), decodeText(""));

      this.input.readUint32(decodeText(""), decodeText(""));
      long count = this.input.readUint32(decodeText(""), decodeText(""));

      this.firstPass = true;
      Vector values = new Vector();
      for (long j = 0; j < count; ++j) {
        String pName = param.name + "" + j + "";
        Object value = readValueNamed(param, null, pName);
        values.addElement(value);
      }
      // The result array's element type is assocClass, filled from the values collected in the
      // first pass.
      Object res = Array.newInstance(param.assocClass, values.size());
      for (int j = 0; j < values.size(); ++j) {
        Array.set(res, j, values.elementAt(j));
      }

      this.firstPass = false;
      for (int j = 0; j < Array.getLength(res); ++j)
      {
        Object oValue = Array.get(res, j);
        String pName = param.name + "" + j + "";
        Object value = readValueNamed(param, oValue, pName);
        Array.set(res, j, value);
      }
      return res;
    }
    // A plain value is read inline; its result is then passed to the second pass, which returns it
    // unchanged or completes it.
    Object res = readValueNamed(param, null, param.name);

    this.firstPass = false;
    return readValueNamed(param, res, param.name);
  }

  /**
   * In the first pass it writes the inline form of one value: numbers, strings and embedded
   * structures, or a referent id for pointer-like types. In the second pass it writes only the
   * data behind those ids or inside structures. Other types write nothing in the second pass.
   */
  private void writeValue(Param param, Object value, String formattedName, PacketWriter output) throws IOException {
    int vt = param.vt & 0xFFFFBFFF;

    Uuid paramUuid = param.assocUuid;

    if (this.firstPass) {
      // Non-numeric values become 0, except a Character, which becomes its code as a short. So a
      // null number writes 0.
      Number number = ((value instanceof Number)) ? (Number)value : null;

      if (number == null) {
        if ((value instanceof Character)) {
          number = new Short((short)((Character)value).charValue());
        }
        else
        {
          number = new Long(0L);
        }

      }

      String str;
      switch (vt)
      {
      case 2:
      case 18:
        output.writeShort(number.shortValue(), formattedName, decodeText("")); break;
      case 3:
      case 19:
      case 22:
      case 23:
      case 24:
        output.writeInt(number.intValue(), formattedName, decodeText("")); break;
      case 4:
        output.writeFloat(number.floatValue(), formattedName, decodeText("")); break;
      case 5:
        output.writeDouble(number.doubleValue(), formattedName, decodeText(""));
        break;
      case 6:
      case 20:
      case 21:
        output.writeAlignedUint64(number.longValue(), formattedName, decodeText(""));
        break;
      case 7:
        output.writeDate((Date)value, formattedName);
        break;
      case 8:
      case 12:
        output.align(4);
        // For type 8, null writes id 0. Type 12 always gets a fresh id, because the second pass
        // writes a Variant even for null.
        output.writeUint32(value == null && vt != 12 ? 0L : output.nextReferentId(), decodeText(""), decodeText(""));
        break;
      case 9:
      case 13:
        output.align(4);
        // Null gets id 0, and the second pass writes no object data for null in these cases, so
        // both passes agree.
        output.writeUint32(
          value == null ? 0L : 
          output.nextReferentId(), 
          decodeText(""), decodeText(""));
        break;
      case 10:
      case 25:
        output.writeUint32(number.longValue(), formattedName, decodeText(""));
        break;
      // True is written as -1 and false as 0. Null is also written as -1.
      case 11:
        if (value != null)
          output.writeShort(((Boolean)value).booleanValue() ? -1 : 0, formattedName, decodeText(""));
        else
          output.writeShort(-1, formattedName, decodeText(""));
        break;
      case 14:
        output.writeDecimal((BigDecimal)value, formattedName);
        break;
      case 16:
      case 17:
        output.writeByte(number.byteValue(), formattedName, decodeText(""));
        break;
      case 36:
        writeStruct(value, output);
        break;
      case 29:
        // With assocKind 1 the value is an embedded structure. Every other kind is sent by
        // reference, so only an id goes inline here.
        if (param.assocKind == 1) {
          writeStruct(value, output);
        } else {
          output.align(4);
          output.writeUint32(
            value == null ? 0L : 
            output.nextReferentId(), 
            decodeText(""), decodeText(""));
        }
        break;
      case 30:
        // Null becomes an empty string and a terminating NUL is added if missing. "ab" becomes
        // three characters, and the words 3, 0, 3 come before them.
        str = (String)value;
        if (str == null)
          str = "";
        if ((str.length() == 0) || (str.charAt(str.length() - 1) != '\0')) {
          str = str + (char) 0;
        }
        output.writeUint32(str.length(), decodeText(""), decodeText(""));

        output.writeUint32(0L, decodeText(""), decodeText(""));
        output.writeUint32(str.length(), decodeText(""), decodeText(""));
        output.writeString(str, formattedName);
        break;
      case 31:
        // Unlike type 30, a null value here writes nothing at all.
        if (value == null)
          break;
        str = (String)value;
        if ((str.length() == 0) || (str.charAt(str.length() - 1) != '\0')) {
          str = str + (char) 0;
        }
        output.writeUint32(str.length(), decodeText(""), decodeText(""));

        output.writeUint32(0L, decodeText(""), decodeText(""));
        output.writeUint32(str.length(), decodeText(""), decodeText(""));
        output.writeWideString(str, formattedName);
        break;
      default:
        // Unknown type codes stop marshalling with the parameter name and code in the message.
        throw new RuntimeException(Messages.translate(Messages.CANNOT_HANDLE_COM_TYPE, formattedName, Integer.toString(vt)));
      }

      return;
    }

    // Second pass: only pointer targets and structures produce output.
    switch (vt)
    {
    case 8:
      output.writeWideStringCounted((String)value, formattedName);
      return;
    case 9:
      // Null writes nothing, matching the zero id from the first pass. Without an associated
      // interface id, IID_IDISPATCH is used.
      if (value != null) {
        if (paramUuid == null)
          paramUuid = ComConstants.IID_IDISPATCH;
        ProxyRegistry.marshal(value, paramUuid, null).writeTo(output, paramUuid, false);
      }
      return;
    case 12:
      Variant variant;
      // A Variant of type 10 carrying exactly 2147614724 is resent as that same type-10 value, and
      // so is null. Any other value, Variant or not, is wrapped as a type-12 Variant.
      if ((value instanceof Variant))
      {
        Variant variant1 = (Variant)value;
        if ((variant1.vt == 10) && (variant1.returnValue == 2147614724L)) {
          variant = new Variant(formattedName, 10, 2147614724L);
        }
        else
        {
          variant = new Variant(formattedName, 12, value);
        }
      } else {
        if (value == null)
          variant = new Variant(formattedName, 10, 2147614724L);
        else
          variant = new Variant(formattedName, 12, value);
      }
      // The Variant body is aligned to 8 bytes before it is written.
      output.align(8);
      variant.writeVariant(output);
      return;
    case 13:
      // Same as type 9, but the default interface id is IID_IUNKNOWN.
      if (value != null) {
        if (paramUuid == null)
          paramUuid = ComConstants.IID_IUNKNOWN;
        ProxyRegistry.marshal(value, paramUuid, null).writeTo(output, paramUuid, false);
      }
      return;
    case 29:
      if (param.assocKind == 1) {
        writeStruct(value, output);
        return;
      }
      if (value != null) {
        // Referenced objects use the parameter's own associated interface id, with no default.
        ProxyRegistry.marshal(value, paramUuid, null).writeTo(output, paramUuid, false);
      }
      return;
    case 36:
      writeStruct(value, output);
      return;
    default:
      return;
    }
  }

  /**
   * Writes one structure's fields in the current pass. The layout comes from StructDesc for the
   * value's runtime class. Because writeValue calls this once per pass, every field is visited
   * twice.
   */
  void writeStruct(Object value, PacketWriter output)
    throws IOException
  {
    StructDesc structDesc = StructDesc.forClass(value.getClass());
    Param[] fields = structDesc.fields;
    if (fields == null) {
      throw new RuntimeException(Messages.translate(Messages.DO_NOT_KNOW_HOW_TO_MARSHAL, structDesc));
    }

    // Alignment to the structure boundary happens only in the first pass, where the inline block
    // starts.
    if (this.firstPass) {
      output.align(structDesc.alignment());
    }
    output.begin(decodeText("") + structDesc.targetClass);

    for (int k = 0; k < fields.length; ++k) {
      Log.log(3, decodeText("") + fields[k]);
      Object fieldValue;
      try
      {
        fieldValue = fields[k].field.get(value);
      }
      catch (IllegalAccessException t) {
        Log.warning(Messages.translate(Messages.MARSHALLER_CANNOT_GET_FIELD, t, fields[k].field));
        throw new RuntimeException(Messages.translate(Messages.MARSHALLER_CANNOT_GET_FIELD, t, fields[k].field));
      }
      int vt = fields[k].vt & 0xFFFFBFFF;
      if (fields[k].isArray()) {
        // Unsized array fields get a referent id in the first pass, zero when null. In the second
        // pass the array is written as an embedded Variant into a child writer, and its bytes are
        // copied in after 4-byte alignment.
        if (fields[k].fixedArrayDimensions == null) {
          if (this.firstPass) {
            output.align(4);
            output.writeUint32(fieldValue == null ? 0L : output.nextReferentId(), decodeText(""), decodeText(""));
          } else {
            Variant variant = new Variant(fields[k].name, vt | 0x2000, fieldValue);
            PacketWriter out = output.createChild();
            variant.writeEmbedded(out, fields[k].name);
            output.align(4);

            byte[] bytes = out.toByteArray();
            output.writeRaw(bytes, 0, bytes.length, decodeText(""));
          }
        } else {
          // Fixed array fields align once in the first pass; in both passes every element in the
          // first dimension goes through writeValue.
          int size;
          if (this.firstPass) {
            output.align(alignmentOf(fields[k]));
            for (size = 0; size < fields[k].fixedArrayDimensions[0]; ++size) {
              writeValue(fields[k], 
                Array.get(fieldValue, size), 
                fields[k].name, 
                output);
            }
          } else {
            for (size = 0; size < fields[k].fixedArrayDimensions[0]; ++size)
              writeValue(fields[k], 
                Array.get(fieldValue, size), 
                fields[k].name + "" + size + "", 
                output);
          }
        }
      }
      else {
        writeValue(fields[k], fieldValue, fields[k].name, output);
      }
    }
    output.end();
  }

  /**
   * Reads each output parameter, including the return value when it is flagged as output, and
   * stores it in element 0 of the matching args holder. It finishes by checking that every queued
   * referent id was used.
   */
  void readOutArgs(PacketReader input)
    throws IOException
  {
    this.input = input;
    for (int j = 0; j < this.memberDesc.params.length; ++j) {
      boolean isOutgoingParam = this.memberDesc.params[j].isOut();
      if (!isOutgoingParam)
        continue;
      Object value = readParam(this.memberDesc.name, this.memberDesc.params[j]);
      Log.log(3, decodeText("") + j +
        decodeText("") + this.memberDesc.params[j].name +
        decodeText("") + value);
      try {
        // A missing holder is replaced by an Object[1], so the value can always be stored.
        if (this.args[j] == null) {
          Object[] arr = { null };
          this.args[j] = arr;
        }
        Array.set(this.args[j], 0, value);
      } catch (IllegalArgumentException ex) {
        // When the holder's element type rejects the value, a VariantEnumeration[] holder gets the
        // value wrapped in a VariantEnumeration.
        if (this.args[j].getClass() == (variantEnumClass == null
            ? (variantEnumClass = VariantEnumeration[].class)
            : variantEnumClass)) {
          Array.set(this.args[j], 0, new VariantEnumeration(value));
        }
        else {
          Class compType = this.args[j].getClass().getComponentType();
          // A holder of arrays accepts an array value after Variant.coerceArray converts it to the
          // holder's element type. Any other mismatch, or a failed conversion, throws with the
          // value, holder and parameter.
          if ((compType.isArray()) && (value.getClass().isArray())) {
            try {
              Array.set(
                this.args[j], 
                0, 
                Variant.coerceArray(value, compType.getComponentType()));
            } catch (Throwable ex2) {
              Object[] arr = { value, this.args[j], this.memberDesc.params[j] };
              throw new RuntimeException(Messages.translate(Messages.MARSHALLER_CANNOT_SET_VALUE, arr));
            }
          } else {
            Object[] arr = { value, this.args[j], this.memberDesc.params[j] };
            throw new RuntimeException(Messages.translate(Messages.MARSHALLER_CANNOT_SET_VALUE, arr));
          }
        }
      }
    }

    if (!this.pointerIds.isEmpty())
      throw new RuntimeException(Messages.translate(Messages.UNCLAIMED_POINTER_IDS, this.pointerIds));
  }

  /**
   * Reads one structure in the current pass. The first pass needs res to be null and creates a new
   * instance through the no-argument constructor. The second pass must get that same instance back
   * to fill in the referent data.
   */
  Object readStruct(Class clazz, Object res)
    throws IOException
  {
    StructDesc structDesc = StructDesc.forClass(clazz);
    Param[] fields = structDesc.fields;
    if (fields == null) {
      throw new RuntimeException(Messages.translate(Messages.DO_NOT_KNOW_HOW_TO_MARSHAL, clazz));
    }

    if (this.firstPass)
      this.input.alignTo(structDesc.alignment());
    this.input.begin(decodeText("") + structDesc.targetClass + decodeText("") + this.firstPass);

    // A null structure in the second pass means the first pass never produced it, so the streams
    // are out of step.
    if (res == null) {
      if (!this.firstPass) {
        throw new RuntimeException(Messages.STRUCTURE_NULL_ON_SECOND_PASS);
      }
      try {
        res = clazz.newInstance();
      } catch (InstantiationException ex) {
        Log.warning(Messages.translate(Messages.CREATE_INSTANCE_EXCEPTION, ex, clazz));
        throw new RuntimeException(Messages.translate(Messages.CREATE_INSTANCE_EXCEPTION, ex, clazz));
      }
      catch (IllegalAccessException ex) {
        Log.warning(Messages.translate(Messages.CREATE_INSTANCE_EXCEPTION, ex, clazz));
        throw new RuntimeException(Messages.translate(Messages.CREATE_INSTANCE_EXCEPTION, ex, clazz));
      }
    }

    for (int k = 0; k < fields.length; ++k)
    {
      Log.log(3, decodeText("") + fields[k]);
      Object fieldValue = null;

      if (fields[k].isArray()) {
        // Fixed array fields get a new array in the first pass. The second pass reuses the array
        // already stored in the field, so elements are completed in place.
        if (fields[k].fixedArrayDimensions != null) {
          if (fields[k].fixedArrayDimensions.length != 1) {
            throw new RuntimeException(Messages.CANNOT_HANDLE_MULTI_DIMENTIONAL_ARRAYS);
          }

          if (this.firstPass) {
            Log.log(3, decodeText("") + fields[k].field);
            fieldValue = Array.newInstance(fields[k].field.getType().getComponentType(), fields[k].fixedArrayDimensions[0]);
          }
          else {
            Log.log(3, decodeText("") + fields[k].field);
            try {
              fieldValue = fields[k].field.get(res);
              if (fieldValue == null)
                Log.warning(Messages.translate(Messages.INTERNAL_ERROR_ON, res));
            }
            catch (IllegalAccessException ex) {
              Log.warning(Messages.translate(Messages.MARSHALLER_CANNOT_GET_FIELD, ex, fields[k].field));

              throw new RuntimeException(Messages.translate(Messages.MARSHALLER_CANNOT_GET_FIELD, ex, fields[k].field));
            }

          }

          if (this.firstPass)
            this.input.alignTo(alignmentOf(fields[k]));
          for (int j = 0; j < fields[k].fixedArrayDimensions[0]; ++j) {
            Object ref2 = null;
            if (!this.firstPass)
              ref2 = Array.get(fieldValue, j);
            Object value = readValueNamed(fields[k], ref2, fields[k].name + "" + j + "");
            if (value != null)
              Array.set(fieldValue, j, value);
          }
        }
        else if (this.firstPass) {
          // First pass of an unsized array field: only its referent id is read and queued.
          int i = this.input.readInt(fields[k].name + decodeText(""), decodeText(""));
          Log.log(3, decodeText("") + i + decodeText("") + fields[k].name);
          this.pointerIds.addElement(new Integer(i));
        }
        else {
          // Second pass takes the next queued id. Zero skips the field, so no data is read and the
          // field keeps its current value.
          int i = ((Integer)this.pointerIds.firstElement()).intValue();
          this.pointerIds.removeElementAt(0);
          Log.log(3, decodeText("") + i + decodeText("") + fields[k].name);
          if (i == 0) continue;

          Variant variant = new Variant(fields[k].name);
          fieldValue = variant.readArray(this.input, fields[k].vt);
        }

      }
      else
      {
        // In the second pass the current field value is passed on, so plain types come back
        // unchanged and structures are filled in place.
        if (!this.firstPass) {
          try {
            fieldValue = fields[k].field.get(res);
          }
          catch (IllegalAccessException ex) {
            Log.warning(Messages.translate(Messages.MARSHALLER_CANNOT_GET_FIELD, ex, fields[k].field));
            throw new RuntimeException(Messages.translate(Messages.MARSHALLER_CANNOT_GET_FIELD, ex, fields[k].field));
          }

        }

        fieldValue = readValue(fields[k], fieldValue);
      }

      // Null results do not overwrite, so a field whose pointer data was only queued keeps its
      // value until the second pass sets it.
      if (fieldValue != null)
        try {
          Log.log(3, decodeText("") + fields[k].name + decodeText("") + fieldValue);

          fields[k].field.set(res, fieldValue);
        }
        catch (IllegalAccessException t) {
          Log.warning(Messages.translate(Messages.MARSHALLER_CANNOT_SET_FIELD, t, fields[k].field));
          throw new RuntimeException(Messages.translate(Messages.MARSHALLER_CANNOT_SET_FIELD, t, fields[k].field));
        }
    }

    this.input.end();
    return res;
  }

  private Object readValue(Param param, Object res) throws IOException {
    return readValueNamed(param, res, param.name);
  }

  /**
   * First pass: decodes inline values, or queues the referent id and returns null for pointer-like
   * types. Second pass: returns res for plain types, fills structures, or reads the pointed-to
   * data for the next queued id.
   */
  private Object readValueNamed(Param param, Object res, String name)
    throws IOException
  {
    int vt = param.vt & 0xFFFFBFFF;
    if (this.firstPass) {
      switch (vt) {
      case 2:
      case 18:
        return new Short(this.input.readShort(decodeText(""), name));
      case 3:
      case 19:
      case 22:
      case 23:
        return new Integer(this.input.readInt(decodeText(""), name));
      case 4:
        return new Float(this.input.readLoggedFloat(decodeText(""), name));
      case 5:
        return new Double(this.input.readLoggedDouble(decodeText(""), name));
      case 6:
      case 20:
      case 21:
        return new Long(this.input.readLong(decodeText(""), name));
      case 7:
        return this.input.readDate(name);
      case 8:
      case 9:
      case 12:
      case 13:
      {
        int i = this.input.readInt(name + decodeText(""), decodeText(""));
        Log.log(3, decodeText("") + i + decodeText("") + name);
        this.pointerIds.addElement(new Integer(i));
        return null;
      }
      case 10:
      case 25:
        return new Long(this.input.readUint32(name, decodeText("")));
      case 11:
        return new Boolean(this.input.readShort(name, decodeText("")) != 0);
      case 14:
        return this.input.readDecimal(name);
      case 16:
      case 17:
        return new Byte((byte)this.input.readByte(decodeText(""), name));
      case 29:
        // Associated kinds 3, 4 and 5 are references, so only their id is queued. Kind 1 is read
        // as an inline structure, and any other kind throws.
        if ((param.assocKind == 4) || (param.assocKind == 3) || (param.assocKind == 5)) {
          int i = this.input.readInt(name + decodeText(""), decodeText(""));
          Log.log(3, decodeText("") + i + decodeText("") + name);
          this.pointerIds.addElement(new Integer(i));
        } else {
          if (param.assocKind == 1) {
            return readStruct(param.assocClass, res);
          }
          throw new RuntimeException(Messages.translate(Messages.TKIND_NOT_SUPPORTED, Integer.toString(param.assocKind), param));
        }
        return null;
      case 30:
      {
        // Reads a length, skips two words, then reads that many characters and strips one trailing
        // NUL. Length 3 with "ab" plus NUL gives "ab".
        int length = (int)this.input.readUint32(decodeText(""), decodeText(""));

        this.input.readUint32(decodeText(""), decodeText(""));
        this.input.readUint32(decodeText(""), decodeText(""));
        String value = this.input.readFixedString(length, name);

        if ((length != 0) && (value.charAt(length - 1) == '\0')) {
          value = value.substring(0, length - 1);
        }
        return value;
      }
      case 31:
      {
        // Same layout as type 30 but with wide characters; the length counts characters.
        int length = (int)this.input.readUint32(decodeText(""), decodeText(""));

        this.input.readUint32(decodeText(""), decodeText(""));
        this.input.readUint32(decodeText(""), decodeText(""));
        String value = this.input.readWideChars(name, length);

        if ((length != 0) && (value.charAt(length - 1) == '\0')) {
          value = value.substring(0, length - 1);
        }
        return value;
      }
      case 36:
        return readStruct(param.assocClass, res);
      }

      throw new RuntimeException(Messages.translate(Messages.CANNOT_HANDLE_COM_TYPE, name, Integer.toString(vt)));
    }

    // Plain types already got their value in the first pass, so res is returned unchanged.
    // Structures are read again to complete their fields.
    switch (vt)
    {
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
    case 7:
    case 10:
    case 11:
    case 14:
    case 16:
    case 17:
    case 18:
    case 19:
    case 20:
    case 21:
    case 22:
    case 23:
    case 25:
    case 30:
    case 31:
      return res;
    case 36:
      return readStruct(param.assocClass, res);
    case 29:
      if (param.assocKind == 1) {
        return readStruct(param.assocClass, res);
      }
    }

    // the referent id recorded during the first pass
    int i = ((Integer)this.pointerIds.firstElement()).intValue();
    // Ids are taken off in the order the first pass queued them, so the second pass must visit
    // pointer values in the same order.
    this.pointerIds.removeElementAt(0);
    // Id zero marks a null pointer, so nothing more is read for it.
    if (i == 0) {
      return null;
    }

    StdObjRef stdRef;
    Object obj;
    switch (vt) {
    case 8:
      return this.input.readCountedWideString(name);
    case 9:
    case 13:
      stdRef = new StdObjRef(false, this.input);
      obj = ProxyRegistry.resolveObject(stdRef);
      // An object already registered for this reference is returned; otherwise a proxy is built
      // for the interface id the reference carries.
      return obj == null ? InterfaceDesc.createProxy(stdRef, stdRef.iid) : obj;
    case 12:
      Variant variant = new Variant(name);
      // The Variant body is aligned to 8 bytes before it is read.
      this.input.alignTo(8);
      variant.readVariant(this.input);
      return variant.getVARIANT();
    case 29:
      if ((param.assocKind == 4) || (param.assocKind == 3) || (param.assocKind == 5)) {
        stdRef = new StdObjRef(false, this.input);
        obj = ProxyRegistry.resolveObject(stdRef);
        if (obj != null) {
          return obj;
        }
        // With an associated Java class, param.wrap builds the result; without one, a proxy is
        // made for the parameter's interface id.
        if (param.assocClass != null) {
          return param.wrap(stdRef);
        }

        return InterfaceDesc.createProxy(stdRef, param.assocUuid);
      }
      if (param.assocKind == 1) {
        return readStruct(param.assocClass, res);
      }

      throw new RuntimeException(Messages.translate(Messages.TKIND_NOT_SUPPORTED, Integer.toString(param.assocKind), param));
    default:
      throw new RuntimeException(
        Messages.translate(
        Messages.CANNOT_HANDLE_COM_TYPE, 
        name, 
        Integer.toString(vt)));
    }
  }

  /**
   * Gives the byte alignment for a parameter's masked type code. Type 29 of kinds 3, 4 and 5 gives
   * 4. Other type-29 values and type 36 fall through, where arrays give 4 and the rest take the
   * alignment of their associated class. Unknown codes log a warning and give 0.
   */
  static int alignmentOf(Param param) {
    switch (param.vt & 0xFFFFBFFF) {
    case 2:
    case 11:
    case 18:
      return 2;
    case 3:
    case 4:
    case 8:
    case 9:
    case 10:
    case 13:
    case 19:
    case 22:
    case 23:
    case 25:
      return 4;
    case 5:
    case 6:
    case 7:
    case 12:
    case 20:
    case 21:
      return 8;
    case 16:
    case 17:
      return 1;
    case 29:
      if ((param.assocKind == 4) || (param.assocKind == 3) || (param.assocKind == 5))
        return 4;
      break;
    case 36:
      break;
    default:
      Log.warning(Messages.translate(Messages.UNKNOWN_ALIGNMENT_FOR, param));
      return 0;
    }

    if (param.isArray())
      return 4;
    return StructDesc.alignmentOf(param.assocClass);
  }

  /**
   * Turns a missing class into NoClassDefFoundError with the same message, so callers need no
   * checked exception.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  /**
   * Holds VariantEnumeration[].class, set on first use in readOutArgs and reused after that.
   */
  static Class variantEnumClass;
  static volatile int counter = 0;
  /**
   * Reader used by readParam, readStruct and readValueNamed. Set by readResponse, readOutArgs or
   * the reader constructor before any read.
   */
  PacketReader input;
  // true while the inline data is handled, false for the deferred referent data
  boolean firstPass;
  // referent ids read in the first pass, consumed in the second
  Vector pointerIds = new Vector();
  
  /**
   * XORs each character with a key chosen by its position modulo 5, cycling through five fixed
   * values. Applying it twice returns the input.
   */
  private static String decodeText(String text)
  {
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
      case 0: 
        key = 75; break;
      case 1: 
        key = 83; break;
      case 2: 
        key = 124; break;
      case 3: 
        key = 119; break;
      default: 
        key = 36;
      }
      chars[i] = ((char)(chars[i] ^ key));
    }
    return new String(chars);
  }

  /**
   * Leaves memberDesc, args and input unset.
   */
  Marshaller() {
  }
}
