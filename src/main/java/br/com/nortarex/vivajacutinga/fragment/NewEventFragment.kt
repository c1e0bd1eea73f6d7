/*
 * Builds a form for creating an event: five gallery image slots, a logo picker, multi-select types
 * and regions chosen through hidden spinners, a currency-formatted value field and two masked date
 * fields. A tap on send runs validateEvent, which reads and checks the fields into member
 * variables. If a logo counts, uploadImages sends any pending bitmaps through AWSUploader one at a
 * time, then saveEvent posts an EventoRequest through EventController. EventController answers
 * through onResultService: an EventFilter fills the spinners, and a saved Evento shows a success
 * alert. mBitmapArray, mBitmap and mUploadMedias are shared by the picker result, the close
 * buttons and the upload chain, and mUploadMedias keeps finished uploads across taps.
 */
package br.com.nortarex.vivajacutinga.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import br.com.nortarex.vivajacutinga.App
import br.com.nortarex.vivajacutinga.R
import br.com.nortarex.vivajacutinga.activity.HomeActivity
import br.com.nortarex.vivajacutinga.adapter.GalleryAdapter
import br.com.nortarex.vivajacutinga.adapter.SpinnerAdapter
import br.com.nortarex.vivajacutinga.connection.controller.CacheController
import br.com.nortarex.vivajacutinga.connection.controller.EventController
import br.com.nortarex.vivajacutinga.dialog.CustomAlertDialog
import br.com.nortarex.vivajacutinga.model.bean.EventFilter
import br.com.nortarex.vivajacutinga.model.bean.Evento
import br.com.nortarex.vivajacutinga.model.bean.EventoRequest
import br.com.nortarex.vivajacutinga.model.bean.Filter
import br.com.nortarex.vivajacutinga.model.bean.MediaBean
import br.com.nortarex.vivajacutinga.model.bean.MediaBeanRequest
import br.com.nortarex.vivajacutinga.util.AWSUploader
import br.com.nortarex.vivajacutinga.util.ImageLoader
import br.com.nortarex.vivajacutinga.util.ImagePicker
import br.com.nortarex.vivajacutinga.util.Mask
import br.com.nortarex.vivajacutinga.util.UtilsString

import com.jakewharton.rxbinding.view.RxView
import com.jakewharton.rxbinding.widget.RxTextView

import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

import rx.android.schedulers.AndroidSchedulers

/**
 * Serves as the result listener handed to EventController and as the item-selection listener of
 * both spinners.
 */
class NewEventFragment : DefaultFragment(), CacheController.ShowServiceResultListener, AdapterView.OnItemSelectedListener {

    var mRootView: View? = null
    /**
     * Gallery slot the next picked image goes to: its index, the image view that shows it, and a
     * pair of close button and placeholder text. Null means the next pick is the logo.
     */
    private var mCurrentTarget: Triple<Int, ImageView, android.support.v4.util.Pair<ImageView, TextView>>? = null
    private var mGalleryList: RecyclerView? = null
    /**
     * Request code used for both logo and gallery picks; mCurrentTarget tells the two apart in
     * onActivityResult.
     */
    val ACTION_LOAD_PHOTO = 23
    /**
     * Fixed slots whose index matches the gallery position; a slot holding a bitmap is waiting to
     * be uploaded.
     */
    private val mBitmapArray: ArrayList<MediaBeanRequest> = ArrayList()
    /**
     * Media already uploaded and sent as the event's midias; the entry with main set to true is
     * the logo.
     */
    private val mUploadMedias: ArrayList<MediaBeanRequest> = ArrayList()
    var mSpinnerTypes: Spinner? = null
    var mSpinnerRegions: Spinner? = null
    /**
     * Stays false until a label is tapped, so onItemSelected ignores the selection a Spinner
     * reports on its own once its adapter is set.
     */
    var mAlreadyCreated: Boolean = false
    var mTypesText: TextView? = null
    var mRegionsText: TextView? = null
    var mEventFilter: EventFilter? = null
    var mEventController: EventController? = null

    private var mNome: String? = null
    private var mDescricao: String? = null
    private var mValor: Double? = null
    private var mLocal: String? = null
    private var mEndereco: String? = null
    private var mDataInicioDate: Date? = null
    private var mDataFimDate: Date? = null
    private var mDescricaoHorarios: String? = null
    /**
     * Chosen types and regions; validateEvent needs both non-empty, and a removal replaces the
     * list with a filtered copy.
     */
    var mTypes: MutableList<Filter>? = null
    var mRegions: MutableList<Filter>? = null
    /**
     * Logo bitmap waiting to be uploaded; null when none is picked or after its upload succeeds.
     */
    private var mBitmap: Bitmap? = null
    /**
     * Set by each validateEvent call; true only when a date failed to parse, whose own alert has
     * already been shown.
     */
    private var mWrongDates: Boolean? = null

    var mDataInicio: EditText? = null
    var mDataFim: EditText? = null
    private var mValorString: String? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater?.inflate(R.layout.fragment_new_event, container, false)

        mGalleryList = mRootView!!.findViewById<View>(R.id.event_gallery_list) as RecyclerView
        mGalleryList?.setHasFixedSize(true)
        mGalleryList?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

        // Makes the horizontal gallery settle on one slot after a fling.
        val snapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(mGalleryList)

        // The slots must exist before the adapter is built, since GalleryAdapter receives this
        // same list object.
        prepareMediaList()
        mGalleryList?.adapter = GalleryAdapter(this, mBitmapArray)

        mSpinnerTypes = mRootView?.findViewById<View>(R.id.new_event_types_spinner) as Spinner
        mSpinnerRegions = mRootView?.findViewById<View>(R.id.new_event_regions_spinner) as Spinner

        mTypesText = mRootView?.findViewById<View>(R.id.new_event_types_text) as TextView
        mRegionsText = mRootView!!.findViewById<View>(R.id.new_event_regions_text) as TextView

        mTypes = ArrayList()
        mRegions = ArrayList()

        // The visible label opens the hidden spinner; mAlreadyCreated is set first so the pick
        // that follows is handled.
        RxView.clicks(mTypesText!!).subscribe {

            mAlreadyCreated = true
            mSpinnerTypes?.performClick()

        }

        RxView.clicks(mRegionsText!!).subscribe {

            mAlreadyCreated = true
            mSpinnerRegions?.performClick()

        }

        // Last text the watcher wrote. The setText below triggers textChanges again, and comparing
        // against this value skips that echo instead of reformatting endlessly.
        var current = (mRootView?.findViewById<View>(R.id.row_value) as EditText).getText().toString()

        // Formats the value field as currency while typing
        RxTextView.textChanges(mRootView?.findViewById<View>(R.id.row_value) as EditText)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { text ->

                    val editText = mRootView?.findViewById<View>(R.id.row_value) as EditText
                    if (text.toString() != current) {

                        // Every digit is treated as cents. Typing 1, 2, 3, 4 gives "1234", which
                        // becomes 1234 / 100 = 12.34 and is shown in the device locale's currency
                        // format (pt-BR puts a no-break space after R$, so every non-digit goes).
                        val cleanString = text.toString().replace(("[^0-9]").toRegex(), "")

                        // When no digits remain, the text is left as typed and current is not
                        // updated.
                        if (cleanString.isNotEmpty()) {
                            val parsed = java.lang.Double.parseDouble(cleanString)
                            val formatted = NumberFormat.getCurrencyInstance().format(parsed / 100)

                            current = formatted
                            editText.setText(formatted)
                            // Puts the cursor at the end so the next digit is appended after the
                            // cents.
                            editText.setSelection(formatted.length)
                        }
                    }

                }

        mEventController = EventController(activity, this)
        // The filter lists arrive later in onResultService, which is where the spinners get their
        // adapters.
        mEventController?.fetchEventFilter()

        mDataInicio = mRootView?.findViewById<EditText>(R.id.row_date_begin) as EditText
        // Both date fields get a watcher from Mask with DATE_PATTERN; validateEvent later parses
        // their text as dd/MM/yyyy.
        mDataInicio?.addTextChangedListener(Mask.insert(Mask.DATE_PATTERN, (mDataInicio!!)))
        mDataFim = mRootView?.findViewById<EditText>(R.id.row_date_finish) as EditText
        mDataFim?.addTextChangedListener(Mask.insert(Mask.DATE_PATTERN, (mDataFim!!)))

        RxView.clicks(mRootView?.findViewById<View>(R.id.btn_send)!!)
                .subscribe {

                    // validateEvent also stores the field values that saveEvent sends.
                    if (validateEvent()) {
                        // The logo counts once picked, or once uploaded on an earlier tap.
                        if (mBitmap != null || mUploadMedias.any { it.main == true }) {
                            // If no picked image is left to upload, the uploads finished on an
                            // earlier tap, so the event is saved without uploading again.
                            if (mBitmap != null || mBitmapArray.any { it.getmBitmap() != null }) {
                                // saveEvent is not called here; uploadImages calls it once nothing
                                // is left pending.
                                uploadImages()
                            } else {
                                saveEvent()
                            }
                        } else CustomAlertDialog(activity, CustomAlertDialog.Type.CONTINUE, UtilsString.getStringHtml(activity, R.string.new_event_logo_error)).show()
                    } else if (!mWrongDates!!)
                        // Skipped after a date parse failure, because validateEvent already showed
                        // the date alert.
                        CustomAlertDialog(activity, CustomAlertDialog.Type.CONTINUE, UtilsString.getStringHtml(activity, R.string.new_event_error)).show()

                }

        RxView.clicks(mRootView?.findViewById<View>(R.id.photo_circle)!!)
                .subscribe {

                    // Clearing the target routes the picker result to the logo branch of
                    // onActivityResult.
                    mBitmap = null
                    mCurrentTarget = null
                    openImageIntent(ACTION_LOAD_PHOTO)

                }


        return mRootView
    }

    override fun onResume() {
        super.onResume()
        (activity as HomeActivity).showBackButton(true)
        // Each time the fragment resumes it shows HomeActivity's back button, sets the
        // notification flag and marks HomeActivity's mCalendar as selected.
        App.setShouldShowNotification(true)
        (activity as HomeActivity).setSelected((activity as HomeActivity).mCalendar!!)
    }

    fun addNewImage(position: Int, imageView: ImageView, imageView2: ImageView, textView: TextView) {

        // imageView2 becomes the slot's close button and textView its placeholder, both used when
        // the result arrives in onActivityResult.
        mCurrentTarget = Triple(position, imageView, android.support.v4.util.Pair(imageView2, textView))
        openImageIntent(ACTION_LOAD_PHOTO)

    }

    private fun prepareMediaList() {
        // Always five slots, created once per view; an empty MediaBeanRequest marks a free slot.
        for (i in 1..5)
            mBitmapArray.add(MediaBeanRequest())
    }

    /**
     * Returns true only when the value field is non-empty, name, description, place, address and
     * hours are non-empty, at least one type and one region are chosen, both dates parse, the end
     * is not before the start, and the end is not before today. An empty value field returns false
     * at once without reading the other fields.
     */
    fun validateEvent(): Boolean {

        mWrongDates = false
        var valid = false

        mValorString = (mRootView?.findViewById<View>(R.id.row_value) as EditText).getText().toString()

        if (!mValorString.isNullOrEmpty()) {
            // Reverses the Brazilian currency format: "R$ 1.234,56" loses R, $, the space and the
            // thousands dots to become "1234,56", and the decimal comma becomes a dot, giving 1234.56.
            mValor = mValorString?.replace(("[^0-9,]").toRegex(), "")?.replace(",", ".")?.toDouble()
            mNome = (mRootView?.findViewById<View>(R.id.row_name) as EditText).getText().toString()
            mDescricao = (mRootView?.findViewById<View>(R.id.row_description) as EditText).getText().toString()
            mLocal = (mRootView?.findViewById<View>(R.id.row_local) as EditText).getText().toString()
            mEndereco = (mRootView?.findViewById<View>(R.id.row_address) as EditText).getText().toString()
            mDescricaoHorarios = (mRootView?.findViewById<View>(R.id.row_hours) as EditText).getText().toString()

            val sdf = SimpleDateFormat("dd/MM/yyyy")
            // Dates are parsed in this time zone, while today below uses the device default.
            sdf.timeZone = TimeZone.getTimeZone("Brazil/East")

            try {

                mDataInicioDate = sdf.parse(mDataInicio?.text.toString())
                mDataFimDate = sdf.parse(mDataFim?.text.toString())

                val today = Calendar.getInstance()
                // today is set to midnight because a parsed dd/MM/yyyy date carries no time; an
                // end date equal to today passes through the equality check.
                today[Calendar.HOUR_OF_DAY] = 0
                today[Calendar.MINUTE] = 0
                today[Calendar.SECOND] = 0
                today[Calendar.MILLISECOND] = 0

                // Example: start 10/05/2025 and end 09/05/2025 fails because the end is neither
                // after nor equal to the start; end 10/05/2025 passes.
                if (mNome != ""
                        && mDescricao != ""
                        && mValor != null
                        && mLocal != ""
                        && mEndereco != ""
                        && mDescricaoHorarios != ""
                        && mTypes != null
                        && mTypes!!.isNotEmpty()
                        && mRegions != null
                        && mRegions!!.isNotEmpty()
                        && (mDataFimDate!!.after(mDataInicioDate) || mDataFimDate == mDataInicioDate)
                        && (mDataFimDate!!.after(today.time) || mDataFimDate == today.time)
                ) {

                    valid = true

                }
            } catch (e: ParseException) {
                // Marks the date failure so the send handler does not show the general error on
                // top of this alert.
                mWrongDates = true
                CustomAlertDialog(activity, CustomAlertDialog.Type.CONTINUE, UtilsString.getStringHtml(activity, R.string.new_event_date_error)).show()
            }
        }

        return valid

    }

    /**
     * Sends the values captured by the last validateEvent call, with both dates as epoch
     * milliseconds; the saved Evento comes back through onResultService.
     */
    fun saveEvent() {

        val event = EventoRequest()
        // The list object itself is assigned, so it holds every uploaded slot plus the logo entry.
        event.midias = mUploadMedias
        event.nome = mNome
        event.texto = mDescricao
        event.valor = mValor
        event.local = mLocal
        event.endereco = mEndereco
        event.dataInicio = mDataInicioDate?.time
        event.dataFim = mDataFimDate?.time
        event.horarios = mDescricaoHorarios
        event.tipos = mTypes
        event.regioes = mRegions

        mEventController?.saveEvent(event)
    }

    /**
     * Uploads one image per call and calls itself again from onSuccess until nothing is pending.
     * Gallery images go first, the logo (mBitmap) goes last, and saveEvent runs once both are
     * empty. If onError fires, the chain stops, the loading popup closes and nothing is saved; what
     * was uploaded stays in mUploadMedias, so the next tap on send uploads only the rest.
     */
    private fun uploadImages() {

        // A new listener is made per call, and each call uploads one bitmap.
        val aws = AWSUploader.create(activity, object : AWSUploader.OnS3ResultListener {
            // The loading popup closes and the recursion stops here, leaving pending bitmaps in
            // place for the next send.
            override fun onError() {
                mEventController?.dismissLoadingPopup("")
                mEventController?.setShowLoadingPopup(false)
            }

            override fun onSuccess(mediaBean: MediaBeanRequest?) {

                // The upload call below picks a gallery bitmap before the logo, so a pending
                // gallery item means this result belongs to it.
                if (!mBitmapArray.filter { it.getmBitmap() != null }.isEmpty()) {

                    // Takes the first pending gallery item, the same one picked at the upload call
                    // below. This keeps the returned URL paired with the bitmap that was sent.
                    // Clearing its bitmap is what moves the loop forward; the slot keeps its index.
                    mBitmapArray.filter { it.getmBitmap() != null }.first().apply {
                        this.fileType = MediaBean.MediaFileType.PICTURE.type
                        this.url = mediaBean?.url
                        this.main = false
                        this.type = MediaBean.MediaType.EVENTO.code
                        this.dataCriacao = Date().time
                        // Width and height are read before the bitmap is cleared on the line
                        // below, which would otherwise lose them.
                        this.altura = this.getmBitmap().height
                        this.largura = this.getmBitmap().width

                        mUploadMedias.add(this)
                        setmBitmap(null)
                    }

                } else {
                    // For the logo, the MediaBeanRequest returned by the uploader becomes the
                    // entry itself, filled with size and marked main.
                    mediaBean?.altura = mBitmap?.height
                    mediaBean?.largura = mBitmap?.width
                    mBitmap = null
                    mediaBean?.main = true
                    mUploadMedias.add(mediaBean!!)
                }

                uploadImages()
            }
        })

        // Reached when the last upload's recursion finds nothing pending: the popup closes and the
        // event is saved.
        if (mBitmapArray.filter { it.getmBitmap() != null }.isEmpty() && mBitmap == null) {
            mEventController?.dismissLoadingPopup("")
            mEventController?.setShowLoadingPopup(false)
            saveEvent()
        } else {
            // The loading dialog stays up across the whole chain, since each success starts the
            // next upload.
            mEventController?.setShowLoadingPopup(true)
            mEventController?.showLoadingDialog()

            if (mBitmapArray.filter { it.getmBitmap() != null }.isNotEmpty()) {
                aws.uploadUserImage(mBitmapArray.filter { it.getmBitmap() != null }.first().getmBitmap(), MediaBean.MediaType.EVENTO)
            } else if (mBitmap != null) {
                aws.uploadUserImage(mBitmap!!, MediaBean.MediaType.EVENTO)
            }
        }
    }

    override fun onResultService(defaultResponse: Any?) {
        if (defaultResponse is EventFilter) {
            mEventFilter = defaultResponse
            // Each spinner lists the matching filter collection; the selection listener is
            // attached only after the adapters exist.
            mSpinnerTypes?.adapter = SpinnerAdapter(context, R.layout.row_spinner, mEventFilter?.tipos)
            mSpinnerRegions?.adapter = SpinnerAdapter(context, R.layout.row_spinner, mEventFilter?.regioes)
            mSpinnerTypes?.onItemSelectedListener = this
            mSpinnerRegions?.onItemSelectedListener = this
        } else if (defaultResponse is Evento) {
            // On a saved event, confirming the alert goes back out of this form.
            CustomAlertDialog.showAlert(activity, R.string.new_place_or_event_succes, object : CustomAlertDialog.SuccessCallBack {
                override fun onOk() {
                    (activity as HomeActivity).onBackPressed()
                }
            })
        }
    }

    override fun onServiceFailure(action: String?, response: String?, cache: CacheController.CacheType?): Boolean {
        // Always returns false and does nothing else with the failure.
        return false
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    /**
     * Each pick toggles membership. Choosing an item already in the list removes it, otherwise the
     * matching filter is added. The label is then rebuilt as the descriptions joined by spaces.
     * Matching is by the shown text, and any spinner other than the types spinner is treated as
     * regions. The spinner then goes back to its placeholder row, so picking the same item again is
     * reported too.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (mAlreadyCreated) {
            when (parent?.id) {
                mSpinnerTypes?.id -> {
                    // Only a row whose text matches an entry in tipos changes anything. Example:
                    // with chosen A and B, picking A leaves B and the label reads "B "; picking C
                    // then adds it, giving "B C ".
                    if (mEventFilter?.tipos!!.filter { it.descricao == (view as TextView).text.toString() }.isNotEmpty()) {
                        if (mTypes!!.filter { it.descricao == (view as TextView).text.toString() }.isNotEmpty()) {
                            mTypes = mTypes!!.filter { it.descricao != (view as TextView).text.toString() }.toMutableList()
                            (mTypesText as TextView).text = ""
                            for (e in mTypes!!) {
                                (mTypesText as TextView).append(e.descricao + " ")
                            }
                        } else {
                            mTypes?.add(mEventFilter?.tipos!!.filter { it.descricao == (view as TextView).text.toString() }.first())
                            (mTypesText as TextView).text = ""
                            for (e in mTypes!!) {
                                (mTypesText as TextView).append(e.descricao + " ")
                            }
                        }
                    }
                }
                else -> {
                    // Same toggle as for types, applied to regioes, mRegions and the regions
                    // label.
                    if (mEventFilter?.regioes!!.filter { it.descricao == (view as TextView).text.toString() }.isNotEmpty()) {
                        if (mRegions!!.filter { it.descricao == (view as TextView).text.toString() }.isNotEmpty()) {
                            mRegions = mRegions!!.filter { it.descricao != (view as TextView).text.toString() }.toMutableList()
                            (mRegionsText as TextView).text = ""
                            for (e in mRegions!!) {
                                (mRegionsText as TextView).append(e.descricao + " ")
                            }
                        } else {
                            mRegions?.add(mEventFilter?.regioes!!.filter { it.descricao == (view as TextView).text.toString() }.first())
                            (mRegionsText as TextView).text = ""
                            for (e in mRegions!!) {
                                (mRegionsText as TextView).append(e.descricao + " ")
                            }
                        }
                    }
                }
            }
            parent?.setSelection(0)
        }
    }

    fun openImageIntent(action: Int) {
        // ImagePicker builds the chooser; the result returns to onActivityResult with the given
        // request code.
        val chooseImageIntent = ImagePicker.getPickImageIntent(context)
        startActivityForResult(chooseImageIntent, action)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick changes no state.
        if (resultCode == Activity.RESULT_OK) {
            // result.first is what ImageLoader shows, and result.second is the bitmap kept for
            // upload.
            val result = ImagePicker.getImageFromResult(context, resultCode, data)

            if (requestCode == ACTION_LOAD_PHOTO) {
                if (mCurrentTarget == null) {
                    ImageLoader.loadNewProfileImage(context, mRootView?.findViewById<View>(R.id.photo_circle) as? ImageView, result.first)
                    // Hides the empty-logo placeholder and shows the close button for the new
                    // logo.
                    mRootView?.findViewById<View>(R.id.new_photos)?.visibility = View.GONE
                    mBitmap = result.second
                    // A logo uploaded on an earlier tap gives way to this one.
                    mUploadMedias.removeAll { it.main == true }
                    mRootView?.findViewById<View>(R.id.img_close_white)?.visibility = View.VISIBLE
                    // The close button restores the empty-logo state and drops both the pending
                    // and the already uploaded logo.
                    mRootView?.findViewById<View>(R.id.img_close_white)?.setOnClickListener {
                        mBitmap = null
                        mUploadMedias.removeAll { it.main == true }
                        ImageLoader.loadNewProfileImage(context, mRootView?.findViewById<View>(R.id.photo_circle) as? ImageView, null)
                        mRootView?.findViewById<View>(R.id.img_close_white)?.visibility = View.GONE
                        mRootView?.findViewById<View>(R.id.new_photos)?.visibility = View.VISIBLE
                    }
                } else {
                    // Gallery branch: shows the image in the slot's own view.
                    ImageLoader.loadNewProfileImage(context, mCurrentTarget?.second, result.first)
                    // The bitmap is stored on the slot so uploadImages picks it up, in place of an
                    // earlier upload of the slot. The list then scrolls toward the next slot.
                    mBitmapArray[mCurrentTarget!!.first].apply {
                        setmBitmap(result.second)
                        mUploadMedias.remove(this)
                    }
                    // Example: picking into slot 2 scrolls toward slot 3.
                    mGalleryList?.smoothScrollToPosition(mCurrentTarget!!.first + 1)
                    // Shows the slot's close button.
                    mCurrentTarget?.third?.first?.visibility = View.VISIBLE
                    // The close button removes the slot it was set up for, not the latest target.
                    val target = mCurrentTarget!!
                    mCurrentTarget?.third?.first?.setOnClickListener {
                        mUploadMedias.remove(mBitmapArray[target.first])
                        // A fresh empty slot replaces the old one, so it holds no bitmap to upload
                        // and no uploaded data.
                        mBitmapArray[target.first] = MediaBeanRequest()
                        ImageLoader.loadNewProfileImage(context, target.second, null)
                        target.third.first?.visibility = View.GONE
                        target.third.second?.visibility = View.VISIBLE
                    }
                }
            }
        }
    }
}
