/*
 * Maps annotated Java objects to nested type-length-value bytes and back, using reflection. A
 * class marked TlvList becomes a constructed entry whose value is the concatenation of its fields'
 * framed entries. A class or field marked Tlv becomes a leaf whose bytes come from a TlvConverter,
 * a ByteArray, a TlvEntry or a TlvEntry-taking constructor. Specs (TlvTypeSpec per class,
 * TlvFieldSpec per field) are rebuilt from annotations on every encode and decode call, and encode
 * and decode then walk them recursively. The TlvCodingSpec given at construction, such as the two
 * enum layouts with a one-byte type and a one- or two-byte length, frames every level.
 */
package com.fenmetix.core.internal.parser.tlv;

import com.fenmetix.core.internal.parser.tlv.annotations.Convert;
import com.fenmetix.core.internal.parser.tlv.annotations.Tlv;
import com.fenmetix.core.internal.parser.tlv.annotations.TlvList;
import com.fenmetix.core.internal.utils.ByteArray;
import com.fenmetix.core.internal.utils.ByteSlice;
import com.fenmetix.core.internal.utils.ValueOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Usage:<br>
 * 1. configure java data class with {@link Tlv} and {@link TlvList}
 * annotations<br>
 * 2. create instance with {@link TlvParser#getInstance(TlvCodingSpec)}<br>
 * 3. encode object to byte array using {@link TlvParser#encode(Object)}<br>
 * 4. decode byte array back to object with {@link TlvParser#decode(ByteArray, Class)}<br>
 * <p>
 * - TLV coding scheme is specified with interface {@link TlvCodingSpec}
 * <p>
 * - all decoding/encoding goes via TlvEntries (type + value pairs)
 * <p>
 * - default decoding/encoding is {@link TlvCodingImplementations#MESSAGE_TLV}
 * with Java reflection and {@link TlvConverter}:<br>
 * - Tlv annotations are read and turned into specifications
 */
public class TlvParser {

	/**
	 * Orders entries by ascending type; encode and encodeMap sort siblings with it before
	 * concatenation, so output order does not depend on field declaration order or map iteration
	 * order.
	 */
	private static final Comparator<TlvEntry> TLV_ORDER = new Comparator<TlvEntry>() {

		@Override
		public int compare(TlvEntry o1, TlvEntry o2) {
			return (int) (o1.getType() - o2.getType());
		}

	};

	private final TlvCodingSpec tlvCoding;

	/**
	 * Uses the MESSAGE_TLV layout: one type byte and two length bytes per header.
	 */
	public static TlvParser getInstance() {
		return new TlvParser(TlvCodingImplementations.MESSAGE_TLV);
	}

	public static TlvParser getInstance(TlvCodingSpec tlvCoding) {
		return new TlvParser(tlvCoding);
	}

	protected TlvParser(final TlvCodingSpec tlvCoding) {
		this.tlvCoding = tlvCoding;
	}

	/**
	 * @param object
	 *            any java object annotated with {@link Tlv} annotations.
	 */
	public ByteArray encode(final Object object) {

		// The inner encode returns the object's entry with its children already framed inside the
		// value; only the outermost header is added here.
		TlvEntry encodedObject = encode(object, getSpec(object.getClass()));
		return getTlvCoding().encode(encodedObject.getType(), encodedObject.getValue());
	}

	/**
	 * Decodes a {@link ByteArray} value to object of class type.
	 */
	public <T> T decode(final ByteArray value, final Class<T> type) {

		// Builds the spec for the requested class and splits the input into top-level entries; a
		// count other than one is reported on standard error by check, and the first entry is then
		// decoded against the spec.
		final TlvTypeSpec topTypeSpec = getSpec(type);
		final List<TlvEntry> entries = getTlvCoding().decode(value);
		check(entries.size() == 1, TlvParserError.TOP_LEVEL_MSG_NOT_DECODABLE);

		return castToSpecType(decode(entries.get(0), topTypeSpec), topTypeSpec);
	}

	/**
	 * @param typeMap
	 *            - Map with elements in no specific order.
	 */
	public ByteArray encodeMap(final Map<Long, ByteArray> typeMap) {

		// Each map entry becomes a sibling entry framed with its own header and sorted by key,
		// with no outer wrapper, so decodeMap reads the result directly; with TOKEN_TLV, {2: AB,
		// 1: CD} becomes 01 01 CD 02 01 AB.
		List<TlvEntry> inputTlvItems = new ArrayList<TlvEntry>();
		for (Map.Entry<Long, ByteArray> entry : typeMap.entrySet()) {
			inputTlvItems.add(new ImmutableTlvEntry(entry.getKey(), entry.getValue()));
		}
		Collections.sort(inputTlvItems, TLV_ORDER);

		return concat(inputTlvItems);
	}

	/**
	 * @param encodedBlob
	 *            - encoded using encodeMap
	 * @return map of TLV type to value, sorted by type
	 */
	public SortedMap<Long, ByteArray> decodeMap(final ByteArray encodedBlob) {

		// If the blob holds a type more than once, only the last value is kept, since later puts
		// replace earlier ones.
		List<TlvEntry> tlvEntries = getTlvCoding().decode(encodedBlob);

		SortedMap<Long, ByteArray> resultMap = new TreeMap<Long, ByteArray>();
		for (TlvEntry entry : tlvEntries) {
			resultMap.put(entry.getType(), entry.getValue());
		}

		return resultMap;
	}

	private TlvTypeSpec getSpec(Class<?> type) {

		// No caching: each call rebuilds the whole spec tree from annotations by reflection.
		return createSpecFromType(type);
	}

	@SuppressWarnings("unchecked")
	private Object decode(final TlvEntry entry, final TlvTypeSpec spec) {

		// A list type is instantiated through its no-argument constructor and filled from child
		// entries keyed by type; any other type is a leaf handled by convertToObject.
		if (spec.isListType()) {

			Object instance = spec.newInstance(null);

			// entry.getValue() holds the framed children; each child's type selects the field, and
			// a type with no field throws in checkFieldOptional, so the null test below always
			// passes.
			for (TlvEntry child : getTlvCoding().decode(entry.getValue())) {
				TlvFieldSpec tlvFieldSpec = spec.getFieldForType(child.getType());

				checkFieldOptional(tlvFieldSpec, child);

				if (tlvFieldSpec != null) {
					// A list field's child is a container whose value holds framed elements; each
					// element is decoded with the element spec, and the new ArrayList replaces the
					// field value.
					if (tlvFieldSpec.isListField()) {
						checkTlvTypeMatching(child, tlvFieldSpec.getListContainerType());

						List<Object> list = new ArrayList<Object>();
						for (TlvEntry field : getTlvCoding().decode(child.getValue())) {
							Object instanceElement = decode(field, tlvFieldSpec.getTypeSpec());

							if (checkListAdd(instanceElement, tlvFieldSpec.getTypeSpec())) {
								list.add(instanceElement);
							}
						}
						// Sorting happens only when the element class's TlvList order supplied a
						// comparator; otherwise elements keep wire order.
						sortTlvList(list, (TlvTypeSpec<Object>) tlvFieldSpec.getTypeSpec());

						tlvFieldSpec.setField(instance, list);

					} else {
						// If a plain field's type appears more than once, each occurrence
						// overwrites the previous one, so the last wins.
						Object fieldObj = decode(child, tlvFieldSpec.getTypeSpec());

						if (checkFieldAssign(fieldObj, tlvFieldSpec)) {
							tlvFieldSpec.setField(instance, fieldObj);
						}
					}
				}
			}

			return instance;
		} else {
			return convertToObject(entry, (TlvTypeSpec<Object>) spec);
		}

	}

	/**
	 * A comparator failure, such as a ClassCastException from mismatched elements, is rethrown as
	 * TLV_LIST_SORTING_ERROR with the spec and list in the message.
	 */
	private void sortTlvList(List<Object> list, TlvTypeSpec<Object> tlvTypeSpec) {
		if (tlvTypeSpec.getListComparator() != null) {
			try {
				Collections.sort(list, (Comparator<Object>) tlvTypeSpec.getListComparator());
			} catch (Exception e) {
				throw new TlvParserException(TlvParserError.TLV_LIST_SORTING_ERROR,
						"Error sorting list: " + tlvTypeSpec + ", " + list, e);
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes", "unused" })
	private Object convertToObject(TlvEntry value, TlvTypeSpec<Object> tlvTypeSpec) {

		// Resolution order is converter, raw ByteArray, TlvEntry constructor, then the entry
		// itself; the first that applies wins, and null is returned when none does.
		if (tlvTypeSpec.getConverter() != null) {
			try {
				return tlvTypeSpec.getConverter().convertFromTlv(value, tlvTypeSpec.getClassType());
			} catch (Exception ex) {
				throw new TlvParserException(TlvParserError.CONVERTER_ERROR,
						"Error converting TLV to object: " + tlvTypeSpec + ", " + value, ex);
			}
		}

		// True for ByteArray and its supertypes, so a field declared as Object also receives the
		// raw bytes before any constructor is tried.
		if (tlvTypeSpec.getClassType().isAssignableFrom(ByteArray.class)) {
			return value.getValue();
		}

		// Uses the constructor taking a TlvEntry. The result is null if there is none.
		Object object = tlvTypeSpec.newInstance(value);

		if (object != null) {
			return castToSpecType(object, tlvTypeSpec);
		} else {
			// Reached only when no TlvEntry constructor exists; a target typed TlvEntry receives
			// the decoded entry unchanged.
			if (tlvTypeSpec.getClassType().isAssignableFrom(TlvEntry.class)) {
				return value; // TlvEntry
			}
		}

		return null;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private TlvEntry encode(final Object object, final TlvTypeSpec<?> spec) {

		// Fields are visited in getDeclaredFields order; null fields and null lists produce no
		// entry.
		if (spec.isListType()) {
			List<TlvEntry> entries = new ArrayList<TlvEntry>();

			for (TlvFieldSpec field : spec.getFields()) {

				Object fieldObj = field.getField(object);

				if (field.isListField()) {
					List list = (List) fieldObj;

					if (list != null) {
						List<TlvEntry> children = new ArrayList<TlvEntry>();

						for (Object child : list) {
							children.add(encode(child, (TlvTypeSpec<?>) field.getTypeSpec()));
						}

						// The container uses the TlvList type number; an empty list still yields a
						// container, with an empty value.
						entries.add(new ImmutableTlvEntry(field.getListContainerType(), concat(children)));
					}

				} else {
					if (fieldObj != null) {
						entries.add(encode(field.getField(object), (TlvTypeSpec<Object>) field.getTypeSpec()));
					}
				}
			}

			// Collections.sort is stable, so fields sharing a type number keep declaration order
			// after sorting.
			Collections.sort(entries, TLV_ORDER);

			return new ImmutableTlvEntry(spec.getType(), concat(entries));
		} else {

			return convertToTlv(object, (TlvTypeSpec<Object>) spec);
		}
	}

	@SuppressWarnings({ "rawtypes", "unused" })
	private TlvEntry convertToTlv(Object value, TlvTypeSpec tlvTypeSpec) {
		// The converter receives the spec's type number to put on the entry it builds.
		if (tlvTypeSpec.getConverter() != null) {
			return tlvTypeSpec.getConverter().convertToTlv(value, tlvTypeSpec.getType());
		} else {
			// A TlvEntry value keeps its own type rather than the spec's type, while a ByteArray
			// is wrapped with the spec's type.
			if (TlvEntry.class.isInstance(value)) {
				return (TlvEntry) value;
			} else if (ByteArray.class.isInstance(value)) {
				return new ImmutableTlvEntry(tlvTypeSpec.getType(), (ByteArray) value);
			} else {
				throw new TlvParserException("Unknow type: " + value.getClass());
			}
		}
	}

	private ByteArray concat(final List<TlvEntry> entries) {

		// Each entry is framed with the coding's header and the frames are appended in list order;
		// OutputStream.write declares IOException, so it is wrapped.
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

		for (TlvEntry entry : entries) {
			try {
				byteStream.write(getTlvCoding().encode(entry.getType(), entry.getValue()).toArray());
			} catch (IOException e) {
				throw new TlvParserException(e);
			}
		}

		return ByteSlice.of(byteStream.toByteArray());
	}

	private TlvCodingSpec getTlvCoding() {
		return tlvCoding;

	}

	/**
	 * Throws a RuntimeException with no message when false; spec building uses it, unlike the
	 * two-argument check, which only prints.
	 */
	private void check(boolean booleanOpt) {
		if (!booleanOpt) {
			throw new RuntimeException();
		}
	}

	/**
	 * Describes how one class maps to TLV: its type number, whether it is a constructed list, the
	 * constructor to call, field specs for lists, and an optional converter and element
	 * comparator.
	 */
	static class TlvTypeSpec<T> {

		private long type;
		private boolean listType;

		private Constructor<T> constructor;

		private List<TlvFieldSpec> classFields;

		private Class<?> classType;

		private TlvConverter tlvConverter;

		private Comparator listComparator;

		/**
		 * Index from child type number to field spec, built once in the constructor for lookups
		 * during decode.
		 */
		private Map<Long, TlvFieldSpec> typeMap;

		private TlvTypeSpec(final long type, final boolean listType, final Comparator listComparator,
				final Constructor<T> constructor, final List<TlvFieldSpec> classFields, final Class<T> clazz,
				final TlvConverter converter) {
			super();
			this.type = type;
			this.listType = listType;

			this.constructor = constructor;
			this.classFields = classFields;
			this.classType = clazz;
			this.tlvConverter = converter;
			this.listComparator = listComparator;

			typeMap = new HashMap<Long, TlvFieldSpec>();
			// List fields are keyed by their container type and other fields by their element
			// spec's type; if two fields share a number, the later one in classFields replaces the
			// earlier.
			for (TlvFieldSpec tlvField : classFields) {
				if (tlvField.isListField()) {
					typeMap.put(tlvField.getListContainerType(), tlvField);
				} else {
					typeMap.put((long) tlvField.getTypeSpec().getType(), tlvField);
				}
			}
		}

		public TlvFieldSpec getFieldForType(long i) {
			return typeMap.get(i);
		}

		public boolean isListType() {

			return listType;
		}

		public long getType() {
			return type;
		}

		public List<TlvFieldSpec> getFields() {
			return classFields;
		}

		/**
		 * A null parameter selects the no-argument constructor, otherwise the one-argument one.
		 * Returns null without a constructor; a failing reflective call throws TlvParserException.
		 */
		public T newInstance(final TlvEntry parameter) {
			try {
				if (constructor != null) {
					// setAccessible lets the non-public constructors returned by
					// getDeclaredConstructors be called.
					constructor.setAccessible(true);
					return parameter == null ? constructor.newInstance() : constructor.newInstance(parameter);
				}
			} catch (InstantiationException | IllegalAccessException | IllegalArgumentException
					| InvocationTargetException e) {
				throw new TlvParserException(e);
			}
			return null;
		}

		public Class<?> getClassType() {
			return classType;
		}

		public TlvConverter getConverter() {
			return tlvConverter;
		}

		public Comparator getListComparator() {
			return listComparator;
		}

		@Override
		public String toString() {
			return "TlvTypeSpec [listType=" + listType + ", type=" + type + ", classType=" + classType
					+ ", tlvConverter=" + tlvConverter + ", constructor=" + constructor + ", classFields="
					+ classFields + "]";
		}

		static TlvTypeSpec newTlvTypeSpec(final long type, final Class<?> clazz, final TlvConverter converter) {
			return null;
		}

		static TlvTypeSpec newTlvListTypeSpec() {
			return null;
		}

		/**
		 * Builds a leaf spec for a field-level Tlv or a generic list element, with the target
		 * class's TlvEntry constructor if it has one and no child fields.
		 */
		static TlvTypeSpec tlvEntrySpec(long type, Class<?> clazz, TlvConverter converter) {
			return new TlvTypeSpec(type, false, null, findTlvConstructor(clazz), Collections.emptyList(), clazz,
					converter);
		}
	}

	/**
	 * Binds a reflected field to the spec of its value; a non-null listContainerType marks a list
	 * field whose elements use spec and sit inside a container of that type.
	 */
	static class TlvFieldSpec {

		private Field field;

		private TlvTypeSpec<?> spec;

		private Long listContainerType;

		public TlvFieldSpec(final Field field, final TlvTypeSpec<?> spec) {
			super();
			this.field = field;
			this.spec = spec;

			this.listContainerType = null;
		}

		public void setField(Object instance, Object fieldObj) {
			field.setAccessible(true);
			try {
				field.set(instance, fieldObj);
			} catch (IllegalArgumentException | IllegalAccessException e) {
				throw new TlvParserException(e);
			}
		}

		public TlvFieldSpec(final Field field, final TlvTypeSpec<?> spec, final long listContainerType) {
			super();
			this.field = field;
			this.spec = spec;

			this.listContainerType = listContainerType;
		}

		/**
		 * Returns 0 for a non-list field; each caller tests isListField first.
		 */
		public long getListContainerType() {
			return listContainerType == null ? 0 : listContainerType;
		}

		boolean isListField() {
			return this.listContainerType != null;
		}

		Field field() {
			return field;
		}

		public TlvTypeSpec<?> getTypeSpec() {
			return spec;
		}

		public Object getField(Object object) {
			try {
				// Access failures surface as a plain RuntimeException, unlike setField, which
				// wraps them in TlvParserException.
				field.setAccessible(true);
				return field.get(object);
			} catch (IllegalArgumentException | IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public String toString() {
			return "TlvFieldSpec [field=" + field + ", spec=" + spec + ", listContainerSpec=" + listContainerType
					+ "]";
		}
	}

	/**
	 * Builds the TlvFieldSpec of a field from its Tlv, TlvList and Convert
	 * annotations; null if the field is not mapped to TLV.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private TlvFieldSpec createSpecFromField(final Field field) {

		final Annotation[] annotations = field.getAnnotations();
		final Tlv tlv = getTlvAnnotation(annotations);
		final TlvList list = getTlvListAnnotation(annotations);
		// A field may carry Tlv or TlvList but not both.
		requireUniqueAnnotation(field, tlv, list);

		TlvConverter converter = getTlvConverter(annotations);

		if (tlv != null) {

			// The field's declared class is the leaf target, so its converter, a ByteArray type or
			// a TlvEntry constructor decides how it decodes.
			return new TlvFieldSpec(field, TlvTypeSpec.tlvEntrySpec(getType(tlv), field.getType(), converter));
		} else if (list != null) {

			// Throws a RuntimeException with no message when a TlvList field's type is not a List.
			check(List.class.isAssignableFrom(field.getType()));

			TlvTypeSpec<?> tlvTypeSpec = null;

			// A concrete entryType is parsed as its own annotated class; the TlvEntry value means
			// generic elements whose type number comes from genericEntry and whose target is
			// Convert.targetType, or ByteArray when no Convert is present.
			if (list.entryType() != TlvEntry.class) {
				tlvTypeSpec = createSpecFromType(list.entryType());
			} else {
				Convert convert = findAnnotation(annotations, Convert.class);

				Class<?> targetType = convert != null ? convert.targetType() : ByteArray.class;
				tlvTypeSpec = TlvTypeSpec.tlvEntrySpec(getType(list.genericEntry()), targetType, converter);
			}

			// Null here means entryType carries neither Tlv nor TlvList.
			TlvParserException.checkNotNull(tlvTypeSpec, TlvParserError.TLV_LIST_TYPE_MISSING, "field=" + field);

			return new TlvFieldSpec(field, tlvTypeSpec, getType(list));
		} else {

			// An unannotated field is mapped only when its own class is annotated; otherwise
			// getTlvFields drops it.
			TlvTypeSpec<?> tlvTypeSpec2 = createSpecFromType(field.getType());

			if (tlvTypeSpec2 != null) {
				return new TlvFieldSpec(field, tlvTypeSpec2);
			} else {
				return null;
			}
		}
	}

	/**
	 * Builds TlvTypeSpec from Java type annotations.<br>
	 * - determine Tlv type or null if does not have it (exclude class from TLV
	 * decode)
	 * 
	 * @param clazz
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	TlvTypeSpec createSpecFromType(final Class<?> clazz) {

		final Annotation[] annotations = clazz.getAnnotations();
		final Tlv tlv = getTlvAnnotation(annotations);
		final TlvList list = getTlvListAnnotation(annotations);
		requireUniqueAnnotation(clazz, tlv, list);

		TlvConverter converter = getTlvConverter(annotations);

		if (tlv != null) {

			Constructor<TlvEntry> constructor = findTlvConstructor(clazz);

			// A Tlv class is a leaf with no child fields and no comparator; decoding relies on its
			// converter or its TlvEntry constructor.
			return new TlvTypeSpec(getType(tlv), false, null, constructor, Collections.emptyList(), clazz, converter);
		} else if (list != null) {

			// Only a public no-argument constructor is looked up for list classes, since
			// getConstructor ignores non-public ones.
			Constructor constructor = findTlvListConstructor(clazz);
			// getDeclaredFields leaves inherited fields unmapped; nested annotated types are
			// resolved recursively from here.
			List<TlvFieldSpec> classFields = getTlvFields(clazz);
			Comparator comparator = null;

			// An interface in order() means no sorting; a concrete Comparator class is created
			// through its no-argument constructor on every spec build.
			if (!list.order().isInterface()) {
				try {
					comparator = (Comparator) list.order().newInstance();
				} catch (Exception e) {
					throw new TlvParserException(TlvParserError.TLV_LIST_SORTING_ERROR,
							"Error instancing comparator: " + list, e);
				}
			}
			return new TlvTypeSpec(getType(list), true, comparator, constructor, classFields, clazz, converter);
		} else {
			return null;
		}
	}

	private TlvConverter getTlvConverter(Annotation[] annotations) {

		Convert convert = findAnnotation(annotations, Convert.class);

		// A new converter is created through its no-argument constructor on each spec build.
		if (convert != null && convert.converter() != null) {
			try {
				return (TlvConverter) convert.converter().newInstance();
			} catch (InstantiationException | IllegalAccessException e) {
				throw new TlvParserException(e);
			}
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	private static Constructor<TlvEntry> findTlvListConstructor(final Class<?> iClass) {
		try {
			return (Constructor<TlvEntry>) iClass.getConstructor();
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private static Constructor<TlvEntry> findTlvConstructor(final Class<?> iClass) {

		if (iClass == null) {
			return null;
		}

		// Returns the first declared constructor whose single parameter is TlvEntry or a subtype;
		// if there are several, the choice follows reflection order, which is unspecified.
		for (Constructor<?> constructor : iClass.getDeclaredConstructors()) {
			if (constructor.getParameterTypes().length == 1
					&& TlvEntry.class.isAssignableFrom(constructor.getParameterTypes()[0])) {
				return (Constructor<TlvEntry>) constructor;
			}
		}

		return null;
	}

	private List<TlvFieldSpec> getTlvFields(final Class<?> iClass) {
		List<TlvFieldSpec> l = new ArrayList<TlvFieldSpec>();

		// Fields for which createSpecFromField returned null are not mapped to TLV.
		for (Field field : iClass.getDeclaredFields()) {
			TlvFieldSpec fieldSpec = createSpecFromField(field);

			if (fieldSpec != null) {
				l.add(fieldSpec);
			}
		}
		return l;
	}

	static Tlv getTlvAnnotation(final Annotation[] annotations) {
		return findAnnotation(annotations, Tlv.class);
	}

	static TlvList getTlvListAnnotation(final Annotation[] annotations) {
		return findAnnotation(annotations, TlvList.class);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Annotation> T findAnnotation(final Annotation[] annotations, final Class<T> annotClass) {
		for (Annotation annotation : annotations) {
			// Matches the exact annotation type only.
			if (annotation.annotationType() == annotClass) {
				return (T) annotation;
			}
		}
		return null;
	}

	private static long getType(final TlvList tlvList) {
		// A value() of -1 falls back to type(): value=-1 with type=7 gives 7, while value=7 gives
		// 7 whatever type holds.
		return tlvList.value() == -1 ? tlvList.type() : tlvList.value();
	}

	private static long getType(final Tlv tlv) {
		return tlv.value() == -1 ? tlv.type() : tlv.value();
	}

	private static void requireUniqueAnnotation(final Object obj, final Tlv tlv, final TlvList list) {
		// Throws only when both annotations are present.
		if (!(tlv == null || list == null)) {
			throw new RuntimeException("Tlv and TlvList cannot be used on the same type (occured at " + obj + ").");
		}
	}

	@SuppressWarnings("unchecked")
	private <T> T castToSpecType(Object object, TlvTypeSpec<?> spec) {
		// Unchecked cast; a mismatch shows up as a ClassCastException where the caller assigns the
		// result.
		return (T) object;
	}

	/**
	 * Prints the error to standard error when the condition is false and returns the condition; it
	 * never throws.
	 */
	private boolean check(final boolean condition, final TlvParserError error) {
		if (!condition) {
			System.err.println(error);
		}
		;
		return condition;
	}

	private void checkFieldOptional(TlvFieldSpec tlvFieldSpec, TlvEntry child) {

		// Decoding rejects any child type that no field of the class is mapped to.
		if (tlvFieldSpec == null) {
			throw new TlvParserException("TLV type not allowed at this position: type=" + child.getType());
		}

	}

	private void checkTlvTypeMatching(TlvEntry child, long listContainerType) {

	}

	private boolean checkFieldAssign(Object fieldObj, TlvFieldSpec tlvFieldSpec) {

		return true;
	}

	private boolean checkListAdd(Object instanceElement, TlvTypeSpec<?> tlvFieldSpec) {

		return true;
	}

	public enum TlvCodingImplementations implements TlvCodingSpec {

		/**
		 * Widths are in bytes, so decode reads types 0 to 255 and lengths up to 65535 for
		 * MESSAGE_TLV or up to 255 for TOKEN_TLV.
		 */
		MESSAGE_TLV(1, 2), TOKEN_TLV(1, 1);
		;

		private final int typeFieldSize;
		private final int lengthFieldSize;

		private TlvCodingImplementations(int typeFieldSize, int lengthFieldSize) {
			this.typeFieldSize = typeFieldSize;
			this.lengthFieldSize = lengthFieldSize;
		}

		@Override
		public List<TlvEntry> decode(final ByteArray byteArray) {

			ByteSlice slice = ByteSlice.get(byteArray);

			// Header size is 3 bytes for MESSAGE_TLV and 2 for TOKEN_TLV.
			final int typeLengthSize = typeFieldSize + lengthFieldSize;
			int fieldOffset = 0;

			List<TlvEntry> entries = new ArrayList<TlvEntry>();

			// Reads entries back to back: with TOKEN_TLV, the bytes 05 02 AA BB 07 00 yield (5, AA
			// BB), then (7, empty value), and stop at offset 6.
			while (fieldOffset < byteArray.getLength()) {
				// A partial header at the end throws rather than being ignored.
				if (fieldOffset + typeLengthSize > byteArray.getLength()) {
					throw new TlvParserException("TLV header exceeds input: offset=" + fieldOffset);
				}
				int type = slice.slice(fieldOffset, typeFieldSize).toUnsignedBigInteger().intValue();
				int opts = slice.slice(fieldOffset + typeFieldSize, lengthFieldSize).toUnsignedBigInteger().intValue();
				// The long addition keeps a large offset plus length from wrapping before it is
				// compared with the input length.
				if (opts < 0 || (long) fieldOffset + typeLengthSize + opts > byteArray.getLength()) {
					throw new TlvParserException("TLV length exceeds input: offset=" + fieldOffset + ", length=" + opts);
				}
				ByteArray value = slice.slice(fieldOffset + typeLengthSize, opts);
				entries.add(new ImmutableTlvEntry(type, value));
				fieldOffset += opts + typeLengthSize;
			}

			return entries;
		}

		@Override
		public ByteArray encode(final long type, final ByteArray value) {
			// Writes type, length and value in that order, using the same field widths that decode
			// reads.
			ValueOutputStream valueOutputStream = new ValueOutputStream();
			valueOutputStream.writeValue(type, typeFieldSize);
			valueOutputStream.writeValue(value.getLength(), lengthFieldSize);
			valueOutputStream.write(value.toArray());

			return valueOutputStream.toByteArray();
		}

	}

	public interface TlvCodingSpec {

		List<TlvEntry> decode(final ByteArray value);

		ByteArray encode(final long type, final ByteArray value);
	}

	public enum TlvParserError {
		TOP_LEVEL_MSG_NOT_DECODABLE, WRONG_MESSAGE_TYPE, MANDATORY_MESSAGE_MISSING, CONVERTER_ERROR, TLV_LIST_TYPE_MISSING, TLV_LIST_SORTING_ERROR
	}

	public static class TlvParserException extends RuntimeException {
		private static final long serialVersionUID = 1449176967213127120L;

		/**
		 * Null for exceptions built from only a cause or only a message.
		 */
		private final TlvParserError errorType;

		public static void check(boolean condition, TlvParserError errorType, String text) {
			if (!condition)
				throw new TlvParserException(errorType, text);
		}

		public static void checkNotNull(Object notNull, TlvParserError errorType, String text) {
			check(notNull != null, errorType, text);
		}

		private TlvParserException(Exception e) {
			super(e);
			this.errorType = null;
		}

		private TlvParserException(String msg) {
			super(msg);
			this.errorType = null;
		}

		public TlvParserException(TlvParserError errorType, String msg) {
			super(msg);
			this.errorType = errorType;
		}

		private TlvParserException(TlvParserError errorType, String msg, Exception e) {
			super(msg, e);
			this.errorType = errorType;
		}

		public TlvParserError getErrorType() {
			return errorType;
		}

		@Override
		public String toString() {
			// Formats as TlvParserException[CONVERTER_ERROR]: message, or shows [null] when no
			// error type was given.
			return TlvParserException.class.getSimpleName() + "[" + errorType + "]: " + getMessage();
		}
	}
}
