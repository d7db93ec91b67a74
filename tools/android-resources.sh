#!/usr/bin/env bash
# Android build steps that Maven cannot do by itself; run by exec-maven-plugin in generate-sources.
#  1. unpack each AAR (copied to target/aars/{main,test} by maven-dependency-plugin) into its own folder;
#  2. put the AARs' classes (classes.jar, libs/*.jar) into target/classes (test-only AARs: target/test-classes);
#  3. aapt2-compile every AAR's res/ and the app's res/, aapt2-link them against Debian's framework-res.apk
#     into the resource APK that Robolectric loads, and write R.java for the app and for every library
#     package that declares resources and for the project's own packages that use R (EXTRA_R_PACKAGES),
#     except the packages whose R class is hand-written (SKIP_R_PACKAGES);
#  4. check that those hand-written R classes agree with the ids aapt2 assigned.
# Needs: apt-get install aapt android-framework-res unzip   (aapt2 ships in the "aapt" package;
#        without unzip the JDK's jar tool is used, which is slower)
set -euo pipefail
: "${AAR_DIR:?}" "${TEST_AAR_DIR:?}" "${CLASSES_DIR:?}" "${TEST_CLASSES_DIR:?}" "${SRC_DIR:?}" \
  "${R_DIR:?}" "${OUT_APK:?}" "${WORK_DIR:?}" "${MANIFEST:?}" "${APP_RES:?}"
SKIP_R_PACKAGES="${SKIP_R_PACKAGES:-}"
EXTRA_R_PACKAGES="${EXTRA_R_PACKAGES:-}"
FRAMEWORK_RES="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
AAPT2="${AAPT2:-aapt2}"

command -v "$AAPT2" >/dev/null || { echo "aapt2 not found: apt-get install aapt android-framework-res" >&2; exit 1; }
if command -v unzip >/dev/null; then
  extract() { unzip -q -o "$1" -d "$2"; }
else
  extract() { local z; z=$(cd "$(dirname "$1")" && pwd)/$(basename "$1"); mkdir -p "$2"; (cd "$2" && jar xf "$z"); }
fi
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$WORK_DIR" "$R_DIR"
mkdir -p "$WORK_DIR/aar" "$WORK_DIR/compiled" "$WORK_DIR/stub/res/values" "$R_DIR" "$CLASSES_DIR" "$TEST_CLASSES_DIR"
shopt -s nullglob

# --- 1+2: unpack AARs, extract their classes ------------------------------------------------
unpack() {   # $1 = folder of *.aar files, $2 = where their classes go
  local f d j
  for f in "$1"/*.aar; do
    d="$WORK_DIR/aar/$(basename "$f" .aar)"
    [ -d "$d" ] && continue            # test/ lists the main AARs again
    mkdir -p "$d"
    extract "$f" "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then extract "$j" "$2"; fi
    done
  done
}
unpack "$AAR_DIR" "$CLASSES_DIR"
unpack "$TEST_AAR_DIR" "$TEST_CLASSES_DIR"
rm -f "$CLASSES_DIR/META-INF/MANIFEST.MF" "$TEST_CLASSES_DIR/META-INF/MANIFEST.MF"

# --- 3: resources ---------------------------------------------------------------------------
# framework-res.apk is API 29; androidx.core >= 1.6 declares android:lStar (API 31).
# Link against an extra one-attribute stub of package "android" that carries lStar's real id.
cat > "$WORK_DIR/stub/AndroidManifest.xml" <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
cat > "$WORK_DIR/stub/res/values/public.xml" <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x0101064b"/>
</resources>
XML
"$AAPT2" compile --dir "$WORK_DIR/stub/res" -o "$WORK_DIR/stub.zip"
"$AAPT2" link -x -o "$WORK_DIR/android-stub.apk" --manifest "$WORK_DIR/stub/AndroidManifest.xml" "$WORK_DIR/stub.zip"

manifest_pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }
app_pkg=$(manifest_pkg "$MANIFEST")
link_args=()
extra=($EXTRA_R_PACKAGES)
for f in "$AAR_DIR"/*.aar; do         # main AARs only: the test AARs carry no resources the app needs
  name=$(basename "$f" .aar); d="$WORK_DIR/aar/$name"
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then
    "$AAPT2" compile --dir "$d/res" -o "$WORK_DIR/compiled/$name.zip"
    link_args+=(-R "$WORK_DIR/compiled/$name.zip")
  fi
  # a library needs its own R class only if it declares resources (non-empty R.txt)
  if [ -s "$d/R.txt" ]; then
    pkg=$(manifest_pkg "$d/AndroidManifest.xml")
    case " $SKIP_R_PACKAGES $app_pkg ${extra[*]:-} " in *" $pkg "*) ;; *) extra+=("$pkg");; esac
  fi
done
"$AAPT2" compile --dir "$APP_RES" -o "$WORK_DIR/compiled/app.zip"
link_args+=(-R "$WORK_DIR/compiled/app.zip")   # the last overlay wins: the app over its libraries

extra_joined=$(IFS=:; echo "${extra[*]:-}")
"$AAPT2" link -o "$OUT_APK" \
  -I "$FRAMEWORK_RES" -I "$WORK_DIR/android-stub.apk" \
  --manifest "$MANIFEST" --auto-add-overlay \
  --java "$R_DIR" ${extra_joined:+--extra-packages "$extra_joined"} \
  --output-text-symbols "$WORK_DIR/R.txt" \
  "${link_args[@]}"
for pkg in $SKIP_R_PACKAGES; do rm -f "$R_DIR/${pkg//.//}/R.java"; done   # hand-written: keep only those
echo "aapt2: linked $(( ${#link_args[@]} / 2 )) resource sets into $OUT_APK; R.java for $app_pkg + ${#extra[@]} library packages"

# --- 4: hand-written R classes vs. the linked ids ---------------------------------------------
declare -A linked=()
while read -r kind type name value _; do
  [ "$kind" = int ] && [ "$type" != styleable ] && linked["$type/$name"]=$((value))
done < "$WORK_DIR/R.txt"
bad=0
for pkg in $SKIP_R_PACKAGES; do
  src="$SRC_DIR/${pkg//.//}/R.java"
  if [ ! -f "$src" ]; then echo "error: no R.java generated for $pkg and $src does not exist" >&2; bad=1; continue; fi
  declare -A have=(); cls=""
  while IFS= read -r line; do
    [[ $line =~ class[[:space:]]+([A-Za-z_]+) ]] && cls=${BASH_REMATCH[1]}
    if [[ $line =~ int(\[\])?[[:space:]]+([A-Za-z0-9_]+)[[:space:]]*=[[:space:]]*(0[xX][0-9a-fA-F]+|[0-9]+)?  ]]; then
      n=${BASH_REMATCH[2]}; have["$cls/$n"]=1
      if [ -z "${BASH_REMATCH[1]}" ] && [ "$cls" != styleable ] && [ -n "${BASH_REMATCH[3]}" ]; then
        v=$((BASH_REMATCH[3])); want=${linked["$cls/$n"]:-}
        if [ -z "$want" ]; then
          echo "error: $pkg.R.$cls.$n: no such resource after linking" >&2; bad=1
        elif [ "$want" != "$v" ]; then
          printf 'error: %s.R.%s.%s is 0x%08x but aapt2 assigned 0x%08x; pin it in res/values/public.xml:\n  <public type="%s" name="%s" id="0x%08x"/>\n' \
            "$pkg" "$cls" "$n" "$v" "$want" "$cls" "$n" "$v" >&2; bad=1
        fi
      fi
    fi
  done < "$src"
  # every symbol the library's own R.txt declares must be in the hand-written class
  for d in "$WORK_DIR"/aar/*/; do
    [ -s "$d/R.txt" ] && [ "$(manifest_pkg "$d/AndroidManifest.xml")" = "$pkg" ] || continue
    while read -r kind type name _; do
      [ -n "${have["$type/$name"]:-}" ] || { echo "error: $pkg.R.$type.$name (declared in $(basename "$d")/R.txt) is missing from $src" >&2; bad=1; }
    done < "$d/R.txt"
  done
  unset have
done
exit $bad
