package family.tracker.my.activities.main.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import com.google.android.gms.maps.model.LatLng
import family.tracker.my.R
import family.tracker.my.activities.main.HistoryFragment
import family.tracker.my.activities.premium.PremiumActivity
import geo.PolylineEncoder
import listener.ItemClickListener
import app.core.Logger
import tracker.tech.library.network.models.ResponceListLocations
import app.util.MapMarkers
import app.util.ShareHelper
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

/**
 * Адаптер для списка "История" (геолокации).
 *
 * Элементы списка бывают трёх типов:
 *    - TYPE_DAY      — разделитель дня с надписью,
 *    - TYPE_ITEM     — конкретная запись,
 *    - TYPE_PREMIUM  — баннер покупки PRO в конце списка.
 */
class HistoryItemAdapter(
    private val context: Context,
    private var fragment: Fragment
) : RecyclerView.Adapter<HistoryItemAdapter.HistoryViewHolder>() {
    private var footerHidden = true
    private var itemClickListener: ItemClickListener? = null
    private var locations: MutableList<ResponceListLocations> = ArrayList()

    /**
     * Типы элементов по позициям: 1 — разделитель дня, 0 — запись.
     */
    private var itemTypes: MutableList<Int> = ArrayList()

    /**
     * Хранит текст для «день разделителей».
     */
    private var header = HashMap<Int, String>()

    /**
     * Получаем адрес по координатам (если Geocoder вернёт список, берём первый).
     */
    fun getAddressFromLatLng(latLng: LatLng): String {
        // Stays empty when getFromLocation returns null or an empty list, or throws IOException.
        // Only the first of at most one result is used.
        var place = ""
        try {
            val addresses: MutableList<Address>? = Geocoder(context).getFromLocation(
                latLng.latitude,
                latLng.longitude,
                1
            )
            if (addresses != null && addresses.isNotEmpty()) {
                val address: Address = addresses[0]
                val addressLine = address.getAddressLine(0)
                place = addressLine
            }
        } catch (e: IOException) {
            e.printStackTrace()
            Logger.error("HistoryItemAdapter", e.message, e)
        }
        return place
    }

    /**
     * Нарезает список локаций на "дни" и отмечает нужные места для разделителей.
     */
    private fun prepare() {
        // Rebuilds itemTypes and the header keys, which are the adapter positions of day rows. It
        // also sets footerHidden back to true, so the PRO banner disappears after every
        // setLocations until showFooter runs again.
        footerHidden = true
        itemTypes.clear()
        header.clear()

        for (i in locations.indices) {
            // Первая запись всегда начинает новый день.
            if (i == 0) {
                itemTypes.add(TYPE_DAY) // разделитель
                // A first record that ended less than 5 * 60 * 1000 = 300000 ms ago gets the "now"
                // header. Otherwise it gets "earlier" with the first record's start date.
                // endLongAtString is non-null asserted.
                header[0] = if (System.currentTimeMillis() - locations[0].getEndLongAtString()!! < 5 * 60 * 1000) context.getString(R.string.history_now)
                else SimpleDateFormat("EEEE, dd MMM", Locale.getDefault()).run {
                    context.getString(R.string.history_earlier) + context.getString(R.string.colon) + " " + this.format(locations[0].getStartedAtString())
                }
            }
            itemTypes.add(TYPE_ITEM) // обычный айтем

            if (i + 1 < locations.size) {
                // Секция "недавно" отдельно.
                if (i == 0 && System.currentTimeMillis() - locations[0].getEndLongAtString()!! < 5 * 60 * 1000) {
                    itemTypes.add(TYPE_DAY)
                    // When the first record is "now", the next record always opens a new section
                    // at adapter position 2 (header at 0, item at 1), whatever its day. For
                    // example, three same-day records with a recent first one give itemTypes [1,
                    // 0, 1, 0, 0] and header keys 0 and 2.
                    header[2] = context.getString(R.string.history_earlier) + context.getString(R.string.colon) + " " + SimpleDateFormat("EEEE, dd MMM", Locale.getDefault()).run {
                        this.format(locations[i + 1].getStartedAtString())
                    }
                } else {
                    // Сравниваем день старта текущей и следующей записи.
                    val calendarNext = Calendar.getInstance().apply { timeInMillis = locations[i + 1].getStartedLongAtString()!! }
                    val day = calendarNext.get(Calendar.DAY_OF_YEAR)
                    val calendarCurrent = Calendar.getInstance().apply { timeInMillis = locations[i].getStartedLongAtString()!! }

                    // A new section starts when the next record starts on a different day of the year
                    // than this one.
                    if (day != calendarCurrent.get(Calendar.DAY_OF_YEAR)) {
                        itemTypes.add(TYPE_DAY)
                        // The header just added is the last entry of itemTypes, so its key is the
                        // adapter position that will show it.
                        header[itemTypes.size - 1] = SimpleDateFormat("EEEE, dd MMM", Locale.getDefault()).run { this.format(locations[i + 1].getStartedAtString()) }
                    }
                }
            }
        }
    }

    /**
     * Возвращает локацию по позиции на экране, учитывая день-разделители.
     */
    fun getLocationForPosition(position: Int): ResponceListLocations {
        // The adapter position minus the number of header keys below it gives the locations index.
        // For example, with headers at 0 and 2, position 3 maps to index 1. The position must be
        // an item row, not a header or the banner.
        var correctPos = position
        val headerPositions: ArrayList<Int> = arrayListOf()
        for (i in 0 until position) {
            if (header.containsKey(i)) {
                headerPositions.add(i)
            }
        }
        for (h in headerPositions) {
            correctPos--
        }
        return locations[correctPos]
    }

    /**
     * Возвращает исходную локацию по позиции в списке (без учёта разделителей).
     */
    fun getLocationAt(position: Int): ResponceListLocations {
        // The index goes straight into locations, not through adapter positions.
        return locations[position]
    }

    /**
     * Полный список локаций.
     */
    fun getLocations(): MutableList<ResponceListLocations> {
        return locations
    }

    /**
     * Кол-во конкретных локаций (без учёта разделителей).
     */
    fun getLocationCount(): Int {
        return locations.size
    }

    /**
     * Переводит позицию элемента в адаптере в индекс реальной локации.
     */
    fun toLocationIndex(position: Int): Int {
        // Same mapping as getLocationForPosition, but returns the index instead of the record.
        var correctPos = position
        val headerPositions: ArrayList<Int> = arrayListOf()
        for (i in 0 until position) {
            if (header.containsKey(i)) {
                headerPositions.add(i)
            }
        }
        for (h in headerPositions) {
            correctPos--
        }
        return correctPos
    }

    /**
     * Биндинг данных на ViewHolder в зависимости от типа.
     */
    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        val itemViewType = getItemViewType(position)
        when (itemViewType) {
            TYPE_ITEM -> {
                val itemViewHolder = holder as ItemViewHolder
                fillItem(itemViewHolder, getLocationForPosition(position))
            }

            TYPE_PREMIUM -> {
                val premiumViewHolder = holder as PremiumViewHolder
                // Нажатие по кнопке PRO — открываем Activity с покупками.
                premiumViewHolder.buyPremiumView.setOnClickListener { v ->
                    val intent = Intent(context, PremiumActivity::class.java)
                    intent.putExtra("FROM", "fromHistory")
                    context.startActivity(intent)
                }
            }

            TYPE_DAY -> {
                val dayViewHolder = holder as DayViewHolder

                // The share link appears only on the top header and only when it reads "now".
                // Every other header hides it, which also resets recycled day rows.
                if (position == 0 && header[0].equals(context.getString(R.string.history_now))) {
                    dayViewHolder.howRouteTextView.visibility = View.VISIBLE
                    dayViewHolder.howRouteTextView.setOnClickListener { v ->
                        (fragment as HistoryFragment).shareLocation()
                    }
                } else {
                    dayViewHolder.howRouteTextView.visibility = View.GONE
                }

                // Ставим текст «Сейчас/Ранее/дата».
                dayViewHolder.dayTextView.text = header[position]
            }
        }
    }

    /**
     * Создаём нужный ViewHolder исходя из viewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        return when (viewType) {
            TYPE_ITEM -> {
                val v = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.item_activity, parent, false)
                ItemViewHolder(v)
            }

            TYPE_PREMIUM -> {
                val v = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.item_premium, parent, false)
                PremiumViewHolder(v)
            }

            TYPE_DAY -> {
                val v = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.item_day, parent, false)
                DayViewHolder(v)
            }

            else -> HistoryViewHolder(null)
        }
    }

    /**
     * Полностью обновляем данные.
     */
    fun setLocations(resultList: List<ResponceListLocations>) {
        // The list is replaced in place. prepare must run before notifyDataSetChanged so itemTypes
        // and the headers match the new records.
        locations.clear()
        locations.addAll(resultList)
        prepare()
        notifyDataSetChanged()
    }

    fun setItemClickListener(listener: ItemClickListener?) {
        this.itemClickListener = listener
    }

    fun getItemClickListener(): ItemClickListener? {
        return itemClickListener
    }

    /**
     * Если баннер PRO показан, он добавляется в конец списка.
     */
    override fun getItemCount(): Int {
        // One extra position for the PRO banner while footerHidden is false.
        return if (!footerHidden) itemTypes.size + 1 else itemTypes.size
    }

    /**
     * Баннер PRO возвращаем только в конец списка и только пока флаг активен.
     */
    override fun getItemViewType(position: Int): Int {
        // The banner takes the extra last position counted by getItemCount. Every other position
        // reads itemTypes, which holds TYPE_ITEM or TYPE_DAY.
        if (!footerHidden && position + 1 == itemCount) {
            return TYPE_PREMIUM
        }
        return itemTypes[position]
    }

    /**
     * Показываем баннер PRO в конце списка.
     */
    fun showFooter() {
        // Call this after setLocations, because prepare sets footerHidden back to true.
        footerHidden = false
        notifyItemInserted(itemCount - 1)
    }

    /**
     * Заполняет ячейку записи: иконка, время, карта маршрута и скорость.
     */
    private fun fillItem(holder: ItemViewHolder, responceListLocations: ResponceListLocations) {
        var image = R.drawable.ic_activity_stay

        // Уточняем иконку по типу активности.
        when (responceListLocations.motionType) {
            1 -> image = R.drawable.ic_activity_stay
            2 -> image = R.drawable.ic_activity_walk
            4 -> image = R.drawable.ic_activity_run
            8 -> image = R.drawable.ic_activity_drive
            16 -> image = R.drawable.ic_activity_drive
            32 -> image = R.drawable.ic_activity_train
            64 -> image = R.drawable.ic_activity_plane
        }
        formatPlace(holder, responceListLocations)
        val text = formatTimeInterval(responceListLocations)
        holder.timeStampPlaceView.text = text
        holder.placeLineStateImageView.setImageResource(image)


        holder.loaderSnapshot.visibility = View.GONE

        // При stationary не показываем карту и дополнительную статистику.
        if (responceListLocations.motionType != 1) {
            holder.incidentLayout.visibility = View.VISIBLE
            holder.staticMapView.visibility = View.VISIBLE

            holder.shareImage.visibility = View.VISIBLE

            // Генерируем статичную картинку с маршрутом.
            val polyline = PolylineEncoder.encode(responceListLocations.getLatLngList())
            MapMarkers.loadStaticMap(
                context,
                holder.staticMapView,
                polyline,
                holder.loaderSnapshot
            )
            holder.midSpeedView.text = responceListLocations.getMidSpeedString(context)
            holder.maxSpeedView.text = responceListLocations.getMaxSpeedString(context)
        } else {
            holder.incidentLayout.visibility = View.GONE
            holder.staticMapView.visibility = View.GONE
            holder.shareImage.visibility = View.GONE
            // Clearing the drawable keeps a recycled holder from showing the previous record's
            // map.
            holder.staticMapView.setImageDrawable(null)
        }

        // shareImage is hidden while ShareHelper.share runs on itemView and made visible again
        // after the call returns.
        holder.shareImage.setOnClickListener { v: View? ->
            holder.shareImage.visibility = View.GONE
            ShareHelper.share(context, holder.itemView)
            holder.shareImage.visibility = View.VISIBLE
        }
    }

    /**
     * Интервал времени с длительностью; при нулевой длительности — короткий вариант.
     */
    private fun formatTimeInterval(responceListLocations: ResponceListLocations): String {
        var text: String
        val minutes = responceListLocations.getTimeIntervalDurationString(context)

        // A duration string of "0" yields timeinterval0 alone, which is non-null asserted.
        // Otherwise, for example, minutes "45" gives timeinterval + " (45)".
        if (minutes == "0") {
            return responceListLocations.getTimeintervalStart().also { text = it!! }
        } else {
            text =
                responceListLocations.getTimeinterval() + " (" + minutes + ")"
        }
        return text
    }

    /**
     * Строит заголовок записи с адресом в фоновом потоке и ставит его в ячейку.
     */
    private fun formatPlace(itemViewHolder: ItemViewHolder, responceListLocations: ResponceListLocations) {
         // The Geocoder lookup blocks, so the title is built on a separate thread and posted back
         // through the main Looper, only while the holder still shows this record.
         itemViewHolder.titlePlaceView.text = ""
         itemViewHolder.titlePlaceView.tag = responceListLocations
         Thread {
            // This is an empty string when the geocoder finds nothing or throws IOException.
            // lastLatLng is non-null asserted.
            var address = getAddressFromLatLng(responceListLocations.getLastLatLng()!!)

            if (!responceListLocations.place.isNullOrEmpty()) {
                // Специфичные названия (дом/офис) пытаемся вытащить из place.
                if (responceListLocations.place!!.contains(context.getString(R.string.expectedHome))) {
                    val extractedHome = responceListLocations.place!!.substringAfter(context.getString(R.string.expectedHome)).trim()
                    address += " (${context.getString(R.string.home)} $extractedHome)"
                } else if (responceListLocations.place!!.contains(context.getString(R.string.expectedOffice))) {
                    val extractedOffice = responceListLocations.place!!.substringAfter(context.getString(R.string.expectedOffice)).trim()
                    address += " (${context.getString(R.string.office)} $extractedOffice)"
                } else {
                    address += " (${responceListLocations.place})"
                }
            }
            var title = address
            // Motion types without a branch keep the bare address as the title.
            when (responceListLocations.motionType) {
                  1 -> title = context.getString(R.string.history_near) + context.getString(
                      R.string.colon
                  ) + " " + address
                    2 -> title = context.getString(R.string.history_walk_to) + context.getString(
                       R.string.colon
                      ) + " " + address + " " + responceListLocations.getLengthInKmString(context)
                    4 -> title = context.getString(R.string.history_jog_to) + context.getString(
                        R.string.colon
                    ) + " " + address + " " + responceListLocations.getLengthInKmString(context)
                    8 -> title = context.getString(R.string.history_trip_to) + context.getString(
                       R.string.colon
                    ) + " " + address + " " + responceListLocations.getLengthInKmString(context)
                    16 -> title = context.getString(R.string.history_trip_to) + context.getString(
                       R.string.colon
                    ) + " " + address + " " + responceListLocations.getLengthInKmString(context)
                    32 -> title = context.getString(R.string.history_trip_to) + context.getString(
                       R.string.colon
                    ) + " " + address + " " + responceListLocations.getLengthInKmString(context)
                    64 -> title = context.getString(R.string.history_flight_to) + context.getString(
                       R.string.colon
                    ) + " " + address + " " + responceListLocations.getLengthInKmString(context)
                }
             Handler(Looper.getMainLooper()).post { if (itemViewHolder.titlePlaceView.tag === responceListLocations) itemViewHolder.titlePlaceView.text = title }
             }.start()
    }

    /**
     * Родительский класс ViewHolder, который объединяет все варианты.
     */
    open class HistoryViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!)

    /**
     * Ячейка "день/текст" — например, «Ранее, 12 мая» или «Сейчас».
     */
    @SuppressLint("NonConstantResourceId")
    inner class DayViewHolder(itemView: View) : HistoryViewHolder(itemView) {
        @BindView(R.id.dayTextView)
        lateinit var dayTextView: TextView

        @BindView(R.id.howRouteTextView)
        lateinit var howRouteTextView: TextView

        /**
         * Views are looked up here with findViewById, so the fields are set as soon as the holder
         * is built.
         */
        init {
            dayTextView = itemView.findViewById(R.id.dayTextView)
            howRouteTextView = itemView.findViewById(R.id.howRouteTextView)
        }
    }

    /**
     * Полноценный item с адресом, картой, скоростью, шерингом и кликом.
     */
    @SuppressLint("NonConstantResourceId")
    inner class ItemViewHolder(itemView: View) : HistoryViewHolder(itemView),
        View.OnClickListener {
        @BindView(R.id.titlePlaceView)
        lateinit var titlePlaceView: TextView

        @BindView(R.id.timeStampPlaceView)
        lateinit var timeStampPlaceView: TextView

        @BindView(R.id.staticMapView)
        lateinit var staticMapView: ImageView

        @BindView(R.id.placeLineStateImageView)
        lateinit var placeLineStateImageView: ImageView

        @BindView(R.id.incidentLayout)
        lateinit var incidentLayout: LinearLayout

        @BindView(R.id.maxSpeedView)
        lateinit var maxSpeedView: TextView

        @BindView(R.id.midSpeedView)
        lateinit var midSpeedView: TextView

        @BindView(R.id.shareImage)
        lateinit var shareImage: ImageView

        @BindView(R.id.loaderSnapshot)
        lateinit var loaderSnapshot: ProgressBar

        init {
            titlePlaceView = itemView.findViewById(R.id.titlePlaceView)
            timeStampPlaceView = itemView.findViewById(R.id.timeStampPlaceView)
            staticMapView = itemView.findViewById(R.id.staticMapView)
            placeLineStateImageView = itemView.findViewById(R.id.placeLineStateImageView)
            incidentLayout = itemView.findViewById(R.id.incidentLayout)
            maxSpeedView = itemView.findViewById(R.id.maxSpeedView)
            midSpeedView = itemView.findViewById(R.id.midSpeedView)
            shareImage = itemView.findViewById(R.id.shareImage)
            loaderSnapshot = itemView.findViewById(R.id.loaderSnapshot)

            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // Item clicks are forwarded only when a listener has been set.
            val listener = this@HistoryItemAdapter.getItemClickListener()
            if (listener != null) listener.onItemClick(
                v,
                adapterPosition
            )
        }
    }

    /**
     * Баннер «купить PRO».
     */
    @SuppressLint("NonConstantResourceId")
    inner class PremiumViewHolder(itemView: View) : HistoryViewHolder(itemView) {
        @BindView(R.id.buyPremiumView)
        lateinit var buyPremiumView: Button

        init {
            buyPremiumView = itemView.findViewById(R.id.buyPremiumView)
        }
    }

    companion object {
        // Типы элементов списка.
        private const val TYPE_DAY = 1
        private const val TYPE_ITEM = 0
        private const val TYPE_PREMIUM = 2
    }
}
