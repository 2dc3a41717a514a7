/*
 * Holds eight untyped slots that one of two paths fills. The Context constructor reads the
 * MaterialCalendar style resolved from the theme and stores a CalendarItemStyle in most slots and
 * a Paint in dayPaint, colored from a color attribute. initialize instead fills the same slots
 * with a chain of service objects, each built from objects assigned earlier in that method. The
 * slots are typed Object so both paths can share them, and callers must cast to whatever the
 * chosen path stored.
 */
package app.calendar;

import TR.services.AnalyticsLogger;
import TR.services.BackendRegistryProvider;
import TR.services.ComponentFactory;
import TR.services.ConfigLoader;
import TR.services.ContextServices;
import TR.services.EmojiInputHelper;
import TR.ixtero.ContextHolder;
import TR.rentarex.OfferRequest;
import TR.evtelin.ConfigProvider;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Paint;

import com.google.android.material.R$styleable;
import com.google.android.material.datepicker.CalendarItemStyle;
import com.google.android.material.datepicker.MaterialCalendar;
import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.resources.MaterialResources;
import com.talletec.featurepoints.R;

public class CalendarStyles {
    public Object dayPaint;
    public Object dayStyle;
    public Object invalidDayStyle;
    public Object rangeFillStyle;
    public Object selectedDayStyle;
    public Object selectedYearStyle;
    public Object todayStyle;
    public Object yearStyle;

    public CalendarStyles(Context context) {
        // resolveOrThrow fails when the theme lacks the calendar style attribute, so this
        // constructor needs a Material-themed context.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(MaterialAttributes.resolveOrThrow(context, R.attr.materialCalendarStyle, MaterialCalendar.class.getCanonicalName()), R$styleable.MaterialCalendar);
        // Each getResourceId falls back to 0 when its attribute is unset, and that 0 is passed on
        // to CalendarItemStyle.create.
        CalendarItemStyle create = CalendarItemStyle.create(context, obtainStyledAttributes.getResourceId(3, 0));
        this.dayStyle = create;
        this.selectedDayStyle = CalendarItemStyle.create(context, obtainStyledAttributes.getResourceId(1, 0));
        this.invalidDayStyle = CalendarItemStyle.create(context, obtainStyledAttributes.getResourceId(2, 0));
        this.yearStyle = CalendarItemStyle.create(context, obtainStyledAttributes.getResourceId(4, 0));
        ColorStateList colorStateList = MaterialResources.getColorStateList(context, obtainStyledAttributes, 6);
        this.rangeFillStyle = CalendarItemStyle.create(context, obtainStyledAttributes.getResourceId(8, 0));
        this.selectedYearStyle = CalendarItemStyle.create(context, obtainStyledAttributes.getResourceId(7, 0));
        CalendarItemStyle create2 = CalendarItemStyle.create(context, obtainStyledAttributes.getResourceId(9, 0));
        this.todayStyle = create2;
        Paint paint = new Paint();
        this.dayPaint = paint;
        paint.setColor(colorStateList.getDefaultColor());
        // Recycling comes last because the TypedArray must not be read afterwards, and every
        // attribute read above happens first.
        obtainStyledAttributes.recycle();
    }

    /**
     * Leaves every slot null until initialize is called.
     */
    public CalendarStyles() {
    }

    public void initialize(Context context) {
        this.dayStyle = new ContextHolder(context);
        this.dayPaint = new ContextServices(context);
        // The casts in this method depend on order: dayStyle must already hold the ContextHolder,
        // and invalidDayStyle must hold the BackendRegistryProvider before the last two lines read
        // its providers.
        this.todayStyle = new ConfigLoader((ContextHolder) this.dayStyle);
        BackendRegistryProvider contextHolderAndFactoryModule = new BackendRegistryProvider((ContextHolder) this.dayStyle);
        this.invalidDayStyle = contextHolderAndFactoryModule;
        // Uses the OfferRequest that BackendRegistryProvider created, so yearStyle and
        // rangeFillStyle share that one instance.
        this.yearStyle = new AnalyticsLogger((OfferRequest) contextHolderAndFactoryModule.factoryProvider, (ContextHolder) this.dayStyle);
        this.selectedYearStyle = new ComponentFactory((ContextHolder) this.dayStyle);
        this.rangeFillStyle = new EmojiInputHelper((OfferRequest) ((BackendRegistryProvider) this.invalidDayStyle).factoryProvider);
        this.selectedDayStyle = new ComponentFactory((ConfigProvider) ((BackendRegistryProvider) this.invalidDayStyle).contextProvider);
    }
}
