package ae.aldelor

/**
 * A stand-in for the vendor's licence page (`KHBLicence`), which [LicenceHost] runs in its hidden WebView.
 * It is not the vendor's script, only its plainest working form: a free trial of 3 days counted from the
 * first start and kept in the app's licence file through the host's bridge (`load`/`save`), "expired" after
 * it, and an activation form that posts the key through the bridge to `/api/licence/activate` and shows the
 * server's answer. No key is made here and nothing here grants a licence: only a licence the vendor signed,
 * checked by the host's Ed25519 `verify` for this app and device, would count, and the local stand-in of the
 * licence server always refuses. Moving the clock back gives no days back: time counts from the latest seen.
 */
object LicencePage {
    const val JS = """
var KHBLicence = (function () {
  var DAY = 86400000, TRIAL_DAYS = 3;
  var opt = null, rec = null, device = {}, licensed = false;
  var st = {mode: 'trial', daysLeft: TRIAL_DAYS}, fns = [], lang = 'en', ov = null, note = '', typed = '', busy = false;
  var TXT = {
    en: {title: 'Licence', key: 'Licence key', activate: 'Activate', close: 'Close',
      trial: function (n) { return 'Free trial: ' + n + (n == 1 ? ' day' : ' days') + ' left.'; },
      expired: 'The free trial has ended. Enter a licence key to go on using the app.',
      licensed: 'This device is licensed.', wait: 'Checking the key…', empty: 'Enter a licence key.',
      offline: 'The licence server could not be reached.', refused: 'The key was not accepted.'},
    ar: {title: 'الترخيص', key: 'مفتاح الترخيص', activate: 'تفعيل', close: 'إغلاق',
      trial: function (n) { return 'تجربة مجانية: بقي ' + n + (n == 1 ? ' يوم.' : ' أيام.'); },
      expired: 'انتهت التجربة المجانية. أدخل مفتاح الترخيص لمتابعة استخدام التطبيق.',
      licensed: 'هذا الجهاز مرخّص.', wait: 'جارٍ التحقق من المفتاح…', empty: 'أدخل مفتاح الترخيص.',
      offline: 'تعذّر الوصول إلى خادم الترخيص.', refused: 'لم يُقبل المفتاح.'}
  };
  function T() { return TXT[lang]; }
  function save() { return opt.bridge('save', {value: rec}); }
  function tell() { fns.forEach(function (f) { try { f(); } catch (e) {} }); }

  // A licence counts only when the vendor's signature holds and it names this app and this device.
  function checkLicence() {
    var l = rec && rec.licence;
    if (!l || !l.payload || !l.sig) { licensed = false; return Promise.resolve(); }
    return opt.bridge('verify', {payload: l.payload, sig: l.sig}).then(function (ok) {
      var p = null;
      try { p = JSON.parse(l.payload); } catch (e) {}
      licensed = ok === true && !!p && p.app === opt.app && p.device === device.id;
    });
  }

  function compute() {
    var now = Math.max(Date.now(), rec.lastSeen || 0);
    if (now - (rec.lastSeen || 0) > 60000) { rec.lastSeen = now; save(); }
    var mode, days;
    if (licensed) { mode = 'licensed'; days = 0; }
    else {
      days = Math.max(0, TRIAL_DAYS - Math.floor((now - rec.trialStart) / DAY));
      if (days > TRIAL_DAYS) days = TRIAL_DAYS;
      mode = days > 0 ? 'trial' : 'expired';
    }
    var changed = mode !== st.mode || days !== st.daysLeft;
    st = {mode: mode, daysLeft: days};
    if (changed) tell();
    draw();
  }

  function add(parent, tag, text) {
    var e = document.createElement(tag);
    if (text != null) e.textContent = text;
    parent.appendChild(e);
    return e;
  }

  function draw() {
    if (!ov) return;
    var t = T();
    ov.dir = lang === 'ar' ? 'rtl' : 'ltr';
    while (ov.firstChild) ov.removeChild(ov.firstChild);
    var card = add(ov, 'div');
    card.className = 'khbl-card';
    add(card, 'h2', t.title);
    add(card, 'p', st.mode === 'trial' ? t.trial(st.daysLeft) : st.mode === 'expired' ? t.expired : t.licensed);
    if (st.mode !== 'licensed') {
      var input = add(card, 'input');
      input.placeholder = t.key;
      input.value = typed;
      input.oninput = function () { typed = input.value; };
      var go = add(card, 'button', t.activate);
      go.disabled = busy;
      go.onclick = function () { activate(input.value); };
    }
    if (note) add(card, 'p', note).className = 'khbl-note';
    add(card, 'button', t.close).onclick = function () { KHBLicence.hide(); };
  }

  function activate(key) {
    key = (key || '').trim();
    if (!key) { note = T().empty; draw(); return; }
    busy = true; note = T().wait; draw();
    opt.bridge('post', {path: '/api/licence/activate',
      body: {app: opt.app, key: key, device: device.id || null, name: device.name || null}}).then(function (r) {
      busy = false;
      var body = r && r.body;
      if (!r || !r.status) { note = T().offline; draw(); return; }
      if (r.status >= 200 && r.status < 300 && body && body.licence) {
        rec.licence = body.licence;
        return checkLicence().then(function () {
          if (licensed) { note = T().licensed; save(); } else { delete rec.licence; note = T().refused; }
          compute();
        });
      }
      note = (body && body.message) || (T().refused + ' (' + r.status + ')');
      draw();
    });
  }

  return {
    start: function (o) {
      opt = o || {};
      lang = opt.lang === 'ar' ? 'ar' : 'en';
      var css = document.createElement('style');
      css.textContent = '.khbl-ov{--k-bg:#fff;position:fixed;inset:0;display:flex;align-items:center;justify-content:center;background:rgba(0,0,0,.4)}' +
        '.khbl-card{background:var(--k-bg);color:#111;border-radius:16px;padding:20px;width:90%;max-width:420px}' +
        '.khbl-card input{display:block;width:100%;box-sizing:border-box;padding:10px;margin:8px 0}' +
        '.khbl-card button{margin:6px 6px 0 0;padding:10px 16px}.khbl-note{color:#b3261e}';
      document.head.appendChild(css);
      return opt.bridge('load').then(function (saved) {
        // The first start begins the trial; later starts keep the saved one.
        if (saved && typeof saved.trialStart === 'number') rec = saved;
        else { rec = {app: opt.app, trialStart: Date.now(), lastSeen: Date.now()}; save(); }
        return opt.bridge('device');
      }).then(function (d) {
        device = d || {};
        return checkLicence();
      }).then(compute);
    },
    state: function () { return {mode: st.mode, daysLeft: st.daysLeft}; },
    onChange: function (f) { fns.push(f); },
    show: function () {
      if (!ov) { ov = document.createElement('div'); ov.className = 'khbl-ov'; document.body.appendChild(ov); }
      draw();
    },
    hide: function () {
      if (ov) { ov.parentNode.removeChild(ov); ov = null; }
      note = '';
    },
    recheck: function () { if (rec) compute(); },
    setLang: function (l) { lang = l === 'ar' ? 'ar' : 'en'; draw(); }
  };
})();
"""
}
