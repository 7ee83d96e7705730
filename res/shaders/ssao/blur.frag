#version 150
uniform sampler2D ssaoBuffer, normalBuffer;
uniform vec2 offset;
in vec2 texCoords;
out vec4 fragColor;

vec3 decodeNormal(vec2 e) {
	vec2 f = e * 4.0 - 2.0;
	float q = dot(f, f);
	return vec3(f * sqrt(1.0 - q / 4.0), 1.0 - q / 2.0);
}

// Separable blur that does not bleed across normal edges
void main() {
	vec3 n = decodeNormal(texture(normalBuffer, texCoords).rg);
	float sum = 0.0, weight = 0.0;
	for (int i = -3; i <= 3; i++) {
		vec2 uv = texCoords + offset * float(i);
		float w = (4.0 - abs(float(i))) * pow(max(dot(decodeNormal(texture(normalBuffer, uv).rg), n), 0.0), 8.0);
		sum += texture(ssaoBuffer, uv).r * w;
		weight += w;
	}
	fragColor = vec4(sum / weight);
}
