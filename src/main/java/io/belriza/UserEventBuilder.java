/*
 * Collects event details, up to three custom dimensions, a numeric value with either a unit or a
 * currency, and an optional date, then turns them into a PublishableUserEvent. Every constructor
 * except the String and copy ones chains into the eight-argument one. That constructor converts
 * seconds to milliseconds, so stored times are never in SECONDS. validate checks details,
 * dimension strings, value finiteness and money before build is relied on.
 */
package io.belriza;

import java.util.Date;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;

public class UserEventBuilder implements HasCustomDimensions {

	private final EventDetails details;
	/**
	 * EnumMap keyed by EventParam, so iteration follows the enum's declaration order.
	 * setDimension1 to setDimension3 may store null here.
	 */
	private final Map customFields;

	private double value;
	private Unit unit;
	private String currency;
	/**
	 * Final, so it is set only by the eight-argument constructor or copied from an existing event;
	 * the other constructors pass null.
	 */
	private final Date date;

	public UserEventBuilder(EventDetails details) {
		// Defaults: no dimensions, value 0.0, and no unit, currency or date.
		this(details, null, null, null, 0.0, null, null, null);
	}

	public UserEventBuilder(EventDetails details, double value, Unit unit) {
		this(details, null, null, null, value, unit);
	}

	public UserEventBuilder(EventDetails details, Money money) {
		this(details, null, null, null, money);
	}

	public UserEventBuilder(EventDetails details, String customDimension1) {
		this(details, customDimension1, null);
	}

	public UserEventBuilder(EventDetails details, String customDimension1, String customDimension2) {
		this(details, customDimension1, customDimension2, null);
	}

	public UserEventBuilder(EventDetails details, String customDimension1, String customDimension2, String customDimension3) {
		this(details, customDimension1, customDimension2, customDimension3, 0.0, null);
	}

	public UserEventBuilder(EventDetails details, String customDimension1, String customDimension2, String customDimension3, double value, Unit unit) {
		this(details, customDimension1, customDimension2, customDimension3, value, unit, null, null);
	}

	public UserEventBuilder(EventDetails details, String customDimension1, String customDimension2, String customDimension3, Money money) {
		// money must not be null because it is dereferenced here; unit is passed as null, so a
		// money event carries a currency but no unit.
		this(details, customDimension1, customDimension2, customDimension3, money.getValue(), null, money.getCurrency(), null);
	}

	public UserEventBuilder(EventDetails details, String customDimension1, String customDimension2, String customDimension3, double value, Unit unit, String currency, Date date) {
		this.details = details;
		this.customFields = new EnumMap(EventParam.class);
		// Example: value 2.5 with Unit.SECONDS is stored as 2500.0 with Unit.MILLISECONDS; any
		// other unit, including null, is kept unchanged.
		this.value = unit == Unit.SECONDS ? value * 1000.0 : value;
		this.unit = unit == Unit.SECONDS ? Unit.MILLISECONDS : unit;
		this.currency = currency;
		this.date = date;

		// Values that StringUtils.isEmpty rejects are skipped, so an omitted dimension leaves no
		// key in the map.
		this.setDimension(EventParam.CUSTOM_1, customDimension1);
		this.setDimension(EventParam.CUSTOM_2, customDimension2);
		this.setDimension(EventParam.CUSTOM_3, customDimension3);
	}

	public UserEventBuilder(String eventName) {
		this(new EventDetails(eventName));
	}

	/**
	 * The dimensions are copied into a new map, so later setters on this builder do not touch the
	 * source event's map. Entries are copied unfiltered, unlike setDimension.
	 */
	public UserEventBuilder(PublishableUserEvent userEvent) {
		this.details = userEvent.getName();
		this.customFields = new EnumMap(EventParam.class);
		this.value = userEvent.getValue();
		this.unit = userEvent.getUnit();
		this.currency = userEvent.getCurrency();
		this.date = userEvent.getHappenedAtForBuilder();

		this.customFields.putAll(userEvent.getDimensions());
	}

	/**
	 * Skips empty values instead of storing them, so unlike setDimension1 to setDimension3 it
	 * cannot clear a dimension.
	 */
	public void setDimension(EventParam key, String value) {
		if(!StringUtils.isEmpty(value)) {
			this.customFields.put(key, value);
		}

	}

	@Override
	public PublishableUserEvent build() {
		return new PublishableUserEvent(this.details, this.customFields, this.value, this.unit, this.currency, this.date);
	}

	@Override
	public void validate() throws InvalidFieldException {
		// The details are checked first, so their error is reported before any dimension error.
		this.details.validate();

		// The first invalid entry in EventParam order stops the loop with an exception.
		for(Iterator iterator = this.customFields.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			// TOKEN and cleared (null) values are exempt from these checks. Other values must be under
			// 4096 characters, so 4095 passes and 4096 fails, and must be ISO 8859-1.
			boolean isValid = entry.getKey() == EventParam.TOKEN || entry.getValue() == null || ((String) entry.getValue()).length() < 4096 && StringUtils.isLatin1(((String) entry.getValue()));
			if (!isValid) {
				// The exception carries the key name, the offending value, the length limit and
				// the required charset name.
				throw new InvalidFieldException(entry.getKey().toString(), (String) entry.getValue(), 4096, "ISO 8859-1");
			}
		}

		// Rejects NaN and both infinities. The Money check runs only when a currency is set, that
		// is after setValue(Money) or the Money constructor.
		if (!Double.isFinite(this.value)) {
			throw new InvalidFieldException("value", this.value);
		} else {
			if (this.currency != null) {
				(new Money(this.value, this.currency)).validate();
			}

		}
	}

	/**
	 * Clears the currency, so switching from money to a plain value drops it. Example:
	 * setSeconds(1.5) stores 1500.0 with Unit.MILLISECONDS.
	 */
	public UserEventBuilder setValue(double value, Unit unit) {
		this.value = unit == Unit.SECONDS ? value * 1000.0 : value;
		this.unit = unit == Unit.SECONDS ? Unit.MILLISECONDS : unit;
		this.currency = null;

		return this;
	}

	public UserEventBuilder setCount(double count) {
		this.setValue(count, Unit.COUNT);
		return this;
	}

	public UserEventBuilder setSeconds(double seconds) {
		this.setValue(seconds, Unit.SECONDS);
		return this;
	}

	public UserEventBuilder setMilliseconds(double milliseconds) {
		this.setValue(milliseconds, Unit.MILLISECONDS);
		return this;
	}

	/**
	 * Clears the unit, so after either setter a unit and a currency are never set together.
	 */
	public UserEventBuilder setValue(Money money) {
		this.value = money.getValue();
		this.unit = null;
		this.currency = money.getCurrency();

		return this;
	}

	@Override
	public UserEventBuilder setDimension1(String dim1) {
		// Stores the argument even when null; null entries are exempt in validate.
		this.customFields.put(EventParam.CUSTOM_1, dim1);
		return this;
	}

	@Override
	public UserEventBuilder setDimension2(String dim2) {
		this.customFields.put(EventParam.CUSTOM_2, dim2);
		return this;
	}

	@Override
	public UserEventBuilder setDimension3(String dim3) {
		this.customFields.put(EventParam.CUSTOM_3, dim3);
		return this;
	}
}
